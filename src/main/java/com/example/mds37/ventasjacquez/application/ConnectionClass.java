/*
 * Builds a jTDS JDBC URL from the saved server and database settings and opens a new connection
 * with the saved user and password on every call. Any failure is logged and turned into null,
 * which callers test for; this includes a missing driver class or an unreachable server.
 */
package com.example.mds37.ventasjacquez.application;

import android.content.Context;
import android.os.StrictMode;
import android.util.Log;

import java.sql.Connection;
import java.sql.DriverManager;

/**
 * Conexión al SQL Server de la empresa con la configuración guardada (servidor, base, usuario y
 * contraseña). Sin conexión regresa null.
 */
public class ConnectionClass {

    private final Context context;

    public ConnectionClass(Context context) {
        this.context = context;
    }

    public Connection ConnectionMDS() {
        //MainActivity la usa en el hilo principal.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());

        SPClass spClass = new SPClass(context);
        String url = "jdbc:jtds:sqlserver://" + spClass.strGetSP("server") + "/" + spClass.strGetSP("database");

        try {
            Class.forName("net.sourceforge.jtds.jdbc.Driver");
            return DriverManager.getConnection(url, spClass.strGetSP("db_user"), spClass.strGetSP("db_password"));
        } catch (Exception ex) {
            Log.e("ERR:", "" + ex);
            return null;
        }
    }
}
