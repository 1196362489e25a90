/*
 * Keeps one sent pre-ticket as a Realm record for the history screen: when it was sent, its folio,
 * the client name and the total. The constructor fixes the values, and Realm uses the empty
 * constructor.
 */
package com.example.mds37.ventasjacquez.models;

import io.realm.RealmObject;

import java.util.Date;

/**
 * Pre-ticket enviado, guardado en Realm para el historial.
 */
public class HistoryDetails extends RealmObject {

    private Date fecha;
    private int folio;
    private String nombre_cliente;
    private double total;

    public HistoryDetails() {
    }

    public HistoryDetails(Date fecha, int folio, String nombre_cliente, double total) {
        this.fecha = fecha;
        this.folio = folio;
        this.nombre_cliente = nombre_cliente;
        this.total = total;
    }

    public Date getFecha() {
        return fecha;
    }

    public int getFolio() {
        return folio;
    }

    public String getNombre_cliente() {
        return nombre_cliente;
    }

    public double getTotal() {
        return total;
    }
}
