/*
 * Signs the user in against the server. With a saved session it skips straight to the main screen.
 * Otherwise the entered user and password go to the Consulta_Usuario_Android procedure, and if
 * that returns a row, its usuario number is saved under the "user" preference before the main
 * screen opens. The "user" key is what returnSessionVerify checks on the next start. The settings
 * button opens the connection screen, so a server can be set before the first login.
 */
package com.example.mds37.ventasjacquez.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.example.mds37.ventasjacquez.R;
import com.example.mds37.ventasjacquez.application.FunctionsApp;
import com.example.mds37.ventasjacquez.application.SPClass;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Inicio de sesión. Con una sesión guardada pasa directo a MainActivity.
 */
public class LoginActivity extends AppCompatActivity {

    EditText editTxtUser, editTxtPassword;
    Button btnLogin, btnSettings;

    FunctionsApp functionsapp = new FunctionsApp(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The check runs before setContentView, so with a session no layout is inflated. The
        // return skips the view lookups below, which would fail without that layout.
        if (functionsapp.returnSessionVerify()) {
            functionsapp.goMainActivity();
            finish();
            return;
        }

        setContentView(R.layout.activity_login);

        editTxtUser = findViewById(R.id.editTxtUser);
        editTxtPassword = findViewById(R.id.editTxtPassword);
        btnLogin = findViewById(R.id.btnLogin);
        btnSettings = findViewById(R.id.btnSettings);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user name is trimmed but the password is passed as typed, so spaces around
                // the password count.
                login(editTxtUser.getText().toString().trim(), editTxtPassword.getText().toString());
            }
        });

        btnSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                functionsapp.goChangeConnection();
            }
        });
    }

    public void login(String user, String password) {
        if (user.isEmpty() || password.isEmpty()) {
            functionsapp.showToast("Por favor, escribe tu usuario y contraseña.");
            return;
        }

        // A null statement means no connection could be opened or the statement could not be
        // prepared. Only a toast is shown and nothing is queried.
        PreparedStatement loComando = functionsapp.execute_SP("EXECUTE Consulta_Usuario_Android ?, ?");

        if (loComando == null) {
            functionsapp.showToast("Error al Crear SP Consulta_Usuario_Android");
            return;
        }

        try {
            loComando.setString(1, user);
            loComando.setString(2, password);

            ResultSet Datos = loComando.executeQuery();

            // Only the first row is read, and any returned row counts as a valid login.
            if (Datos.next()) {
                new SPClass(this).strSetSP("user", String.valueOf(Datos.getInt("usuario")));
                functionsapp.goMainActivity();
                finish();
            } else {
                functionsapp.showToast("Usuario o contraseña incorrectos");
            }
        } catch (Exception ex) {
            functionsapp.showToast("Error en Consulta_Usuario_Android, " + ex);
            Log.e("ERR:", "" + ex);
        }
    }
}
