/*
 * Helper that each activity or adapter builds around its own Context. It sets the default Realm
 * configuration, checks network and server reachability, and prepares stored-procedure calls on a
 * freshly opened connection. It also reads session and client state through SPClass, starts the
 * other screens and shows long toasts. Navigation to MainActivity and LoginActivity clears the
 * existing task, while the other screens are pushed on top. When it is created as an activity
 * field, its methods can be used only once that activity has been created.
 */
package com.example.mds37.ventasjacquez.application;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Toast;

import com.example.mds37.ventasjacquez.activities.AboutActivity;
import com.example.mds37.ventasjacquez.activities.ChangeConnectionActivity;
import com.example.mds37.ventasjacquez.activities.HistoryDetailsActivity;
import com.example.mds37.ventasjacquez.activities.LoginActivity;
import com.example.mds37.ventasjacquez.activities.MainActivity;
import com.example.mds37.ventasjacquez.activities.SearchClientActivity;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.sql.Connection;
import java.sql.PreparedStatement;

/**
 * Funciones comunes de las actividades: Realm, conexión, sesión, navegación y mensajes.
 */
public class FunctionsApp {

    private final Context context;

    public FunctionsApp(Context context) {
        this.context = context;
    }

    public void setUpRealmConfig() {
        // Default builder settings are used. Realm.init must have run before this, as
        // HistoryDetailsActivity does.
        RealmConfiguration config = new RealmConfiguration.Builder().build();
        Realm.setDefaultConfiguration(config);
    }

    //Verifica que el dispositivo tenga una red activa.
    public boolean checkConnection() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public void slideUp(View view) {
        // Slides the view up by its own height into place over 500 ms. Only the drawing moves; the
        // view's visibility is left unchanged.
        TranslateAnimation animate = new TranslateAnimation(0, 0, view.getHeight(), 0);
        animate.setDuration(500);
        view.startAnimation(animate);
    }

    public void slideDown(View view) {
        // Moves the view down by its height over 500 ms. Without fillAfter, the view is drawn back
        // in place when the animation ends.
        TranslateAnimation animate = new TranslateAnimation(0, 0, 0, view.getHeight());
        animate.setDuration(500);
        view.startAnimation(animate);
    }

    public void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public double round(double value) {
        // Rounds to two decimals. For example, 14.4567 times 100 is 1445.67, which rounds to 1446
        // and gives 14.46.
        return Math.round(value * 100) / 100.0;
    }

    //Prepara el SP en el servidor actual, null sin conexión.
    public PreparedStatement execute_SP(String sql) {
        // Every call opens a new connection, which afterwards is reachable only through the
        // returned statement.
        Connection connection = new ConnectionClass(context).ConnectionMDS();

        if (connection == null) {
            return null;
        }

        try {
            return connection.prepareStatement(sql);
        } catch (Exception ex) {
            Log.e("ERR:", "" + ex);
            return null;
        }
    }

    public boolean verifyServerConnection() {
        // Opens a full connection only to test whether the result is null.
        return new ConnectionClass(context).ConnectionMDS() != null;
    }

    public boolean clientSelectedVerify() {
        // 0 is the SPClass default, so a missing client reads as not selected.
        return new SPClass(context).intGetSP("client") != 0;
    }

    public boolean returnSessionVerify() {
        // "ND" is the SPClass default for a missing string. logout deletes this key, so afterwards
        // this reads as no session.
        return !new SPClass(context).strGetSP("user").equals("ND");
    }

    public void goMainActivity() {
        context.startActivity(newTask(MainActivity.class));
    }

    public void goMainActivityConnection(boolean connection) {
        context.startActivity(newTask(MainActivity.class).putExtra("connection", connection));
    }

    public void goMainClientActivity(int client, String clientName) {
        context.startActivity(newTask(MainActivity.class).putExtra("cliente", client).putExtra("nombre_cliente", clientName));
    }

    public void goSearchClientActivity(String clientName) {
        context.startActivity(new Intent(context, SearchClientActivity.class).putExtra("nombre_cliente", clientName));
    }

    public void goSearchActivity() {
        context.startActivity(new Intent(context, SearchClientActivity.class));
    }

    public void goChangeConnection() {
        context.startActivity(new Intent(context, ChangeConnectionActivity.class));
    }

    public void goHistoryDetails() {
        context.startActivity(new Intent(context, HistoryDetailsActivity.class));
    }

    public void goAboutActivity() {
        context.startActivity(new Intent(context, AboutActivity.class));
    }

    public void logout() {
        new SPClass(context).deleteSP("user");
        context.startActivity(newTask(LoginActivity.class));
    }

    //Reemplaza la pila de actividades por la nueva.
    private Intent newTask(Class<?> activity) {
        return new Intent(context, activity).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }
}
