/*
 * Holds one line of a pre-sale as a Realm record: article code and name, pieces and quantity, tax
 * rates, the agreed and found prices, and the already computed IVA, IEPS and amount. The full
 * constructor sets every value once and the getters only read them, so callers work out the
 * amounts before building it.
 */
package com.example.mds37.ventasjacquez.models;

import io.realm.RealmObject;

/**
 * Detalle de la pre-venta guardado en Realm.
 */
public class Detail extends RealmObject {

    /**
     * Article code. The field name is also the Realm column that queries filter on, as in
     * equalTo("articulo", ...), so renaming it breaks those queries.
     */
    private String articulo;
    private String nombre_articulo;
    private int piezas;
    private double cantidad;
    private double tasa_IVA;
    private double tasa_IEPS;
    private double precio_pactado;
    private double precio_encontrado;
    private double IVA;
    private double IEPS;
    /**
     * Stored as given, not derived here. The tests keep it equal to quantity × price plus IVA and
     * IEPS, for example 10 × 3.5 + 5.6 = 40.6.
     */
    private double importe;

    public Detail() {
    }

    public Detail(String articulo, String nombre_articulo, int piezas, double cantidad, double tasa_IVA, double tasa_IEPS,
                  double precio_pactado, double precio_encontrado, double IVA, double IEPS, double importe) {
        this.articulo = articulo;
        this.nombre_articulo = nombre_articulo;
        this.piezas = piezas;
        this.cantidad = cantidad;
        this.tasa_IVA = tasa_IVA;
        this.tasa_IEPS = tasa_IEPS;
        this.precio_pactado = precio_pactado;
        this.precio_encontrado = precio_encontrado;
        this.IVA = IVA;
        this.IEPS = IEPS;
        this.importe = importe;
    }

    public String getArticulo() {
        return articulo;
    }

    public String getNombre_articulo() {
        return nombre_articulo;
    }

    public int getPiezas() {
        return piezas;
    }

    public double getCantidad() {
        return cantidad;
    }

    public double getTasa_IVA() {
        return tasa_IVA;
    }

    public double getTasa_IEPS() {
        return tasa_IEPS;
    }

    public double getPrecio_pactado() {
        return precio_pactado;
    }

    public double getPrecio_encontrado() {
        return precio_encontrado;
    }

    public double getIVA() {
        return IVA;
    }

    public double getIEPS() {
        return IEPS;
    }

    public double getImporte() {
        return importe;
    }
}
