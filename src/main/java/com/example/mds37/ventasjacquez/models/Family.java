/*
 * Pairs a numeric family id with its display name. It is a plain, mutable object outside Realm,
 * and its setters let it be filled field by field after the no-argument constructor.
 */
package com.example.mds37.ventasjacquez.models;

public class Family {

    private int familia;
    private String nombre_familia;

    public Family() {
    }

    public Family(int familia, String nombre_familia) {
        this.familia = familia;
        this.nombre_familia = nombre_familia;
    }

    public int getFamilia() {
        return familia;
    }

    public void setFamilia(int familia) {
        this.familia = familia;
    }

    public String getNombre_familia() {
        return nombre_familia;
    }

    public void setNombre_familia(String nombre_familia) {
        this.nombre_familia = nombre_familia;
    }
}
