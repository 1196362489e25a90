/*
 * Wraps one private SharedPreferences file, "VentasJacquez", with typed getters and setters. Every
 * instance reads the same file, so activities and adapters share state by key. Setters use apply,
 * so later reads in the same process see the value at once while the disk write finishes in the
 * background.
 */
package com.example.mds37.ventasjacquez.application;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferencias de la aplicación. Una clave ausente da "ND", 0 o false.
 */
public class SPClass {

    private final SharedPreferences sharedPreferences;

    public SPClass(Context context) {
        sharedPreferences = context.getSharedPreferences("VentasJacquez", Context.MODE_PRIVATE);
    }

    public String strGetSP(String key) {
        return sharedPreferences.getString(key, "ND");
    }

    public void strSetSP(String key, String value) {
        sharedPreferences.edit().putString(key, value).apply();
    }

    public int intGetSP(String key) {
        return sharedPreferences.getInt(key, 0);
    }

    public void intSetSP(String key, int value) {
        sharedPreferences.edit().putInt(key, value).apply();
    }

    public boolean boolGetSP(String key) {
        return sharedPreferences.getBoolean(key, false);
    }

    public void boolSetSP(String key, boolean value) {
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    /**
     * Removing the key makes later getters return their defaults again.
     */
    public void deleteSP(String key) {
        sharedPreferences.edit().remove(key).apply();
    }
}
