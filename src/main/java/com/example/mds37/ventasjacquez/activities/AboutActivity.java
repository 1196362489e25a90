/*
 * Shows the app name and, on a second line, the version name that the package manager reports for
 * this app's own package.
 */
package com.example.mds37.ventasjacquez.activities;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.example.mds37.ventasjacquez.R;

/**
 * Nombre y versión de la aplicación.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        String version;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            // This fallback runs only if the lookup throws, so the text is always set, with "ND"
            // in place of the version.
            version = "ND";
        }

        TextView txtAbout = findViewById(R.id.txtAbout);
        txtAbout.setText(getString(R.string.app_name) + "\nVersión " + version);
    }
}
