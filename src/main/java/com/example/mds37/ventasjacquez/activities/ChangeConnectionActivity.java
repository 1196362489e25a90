/*
 * Lets the user edit the four saved connection settings. On open, each field is filled from
 * preferences unless its value is the "ND" default. Save writes every trimmed field back under its
 * matching key and closes the screen. The keys array and the fields array are paired by index, so
 * both must keep the same order and length.
 */
package com.example.mds37.ventasjacquez.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.example.mds37.ventasjacquez.R;
import com.example.mds37.ventasjacquez.application.FunctionsApp;
import com.example.mds37.ventasjacquez.application.SPClass;

/**
 * Configuración del servidor: servidor, base de datos, usuario y contraseña.
 */
public class ChangeConnectionActivity extends AppCompatActivity {

    //Claves en SharedPreference y sus campos, en el mismo orden.
    final String[] keys = {"server", "database", "db_user", "db_password"};
    EditText[] fields;

    FunctionsApp functionsapp = new FunctionsApp(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_connection);

        final SPClass spClass = new SPClass(this);
        fields = new EditText[]{findViewById(R.id.editTxtServer), findViewById(R.id.editTxtDatabase),
                findViewById(R.id.editTxtUser), findViewById(R.id.editTxtPassword)};

        for (int i = 0; i < keys.length; i++) {
            // A key that was never saved reads as "ND", so its field stays empty instead of
            // showing that default.
            if (!spClass.strGetSP(keys[i]).equals("ND")) {
                fields[i].setText(spClass.strGetSP(keys[i]));
            }
        }

        Button btnSave = findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < keys.length; i++) {
                    // All four keys are written even when a field is empty, and those keys then
                    // read back as an empty string rather than "ND".
                    spClass.strSetSP(keys[i], fields[i].getText().toString().trim());
                }
                functionsapp.showToast("Configuración guardada");
                finish();
            }
        });
    }
}
