/*
 * Plain data holder for an article: identifiers and family, display name, an image as Base64 text,
 * found price, weight in kilos, IVA and IEPS rates, and a display order. The adapters read the
 * name, price and image for display. addDetail combines peso_kgs, both tax rates and the agreed
 * price into a Detail.
 */
package com.example.mds37.ventasjacquez.models;

public class Article {

    private int clave_articulo;
    private int familia;
    private String articulo;
    private String nombre_articulo;
    private String archivo_imagen;
    private String texto_Base64;
    /**
     * Shown in the list, offered in the add dialog, and used when the agreed price is left empty.
     */
    private double precio_encontrado;
    /**
     * Multiplied directly by the base in addDetail. For example, 0.16 on a base of 90 gives 14.4.
     */
    private double tasa_IVA;
    /**
     * 0 means the article is sold by piece, so addDetail uses the piece count as the quantity.
     * Otherwise the quantity is pieces times this value, in kilos.
     */
    private double peso_kgs;
    private double tasa_IEPS;
    private String fecha_precio;
    private String tipo_IEPS;
    /**
     * 1-based position set by AdapterArticles when ordering mode numbers the list; it stays 0
     * until then.
     */
    private int order;

    public int getClave_articulo() {
        return clave_articulo;
    }

    public void setClave_articulo(int clave_articulo) {
        this.clave_articulo = clave_articulo;
    }

    public int getFamilia() {
        return familia;
    }

    public void setFamilia(int familia) {
        this.familia = familia;
    }

    public String getArticulo() {
        return articulo;
    }

    public void setArticulo(String articulo) {
        this.articulo = articulo;
    }

    public String getNombre_articulo() {
        return nombre_articulo;
    }

    public void setNombre_articulo(String nombre_articulo) {
        this.nombre_articulo = nombre_articulo;
    }

    public void setArchivo_imagen(String archivo_imagen) {
        this.archivo_imagen = archivo_imagen;
    }

    public String getTexto_Base64() {
        return texto_Base64;
    }

    public void setTexto_Base64(String texto_Base64) {
        this.texto_Base64 = texto_Base64;
    }

    public double getPrecio_encontrado() {
        return precio_encontrado;
    }

    public void setPrecio_encontrado(double precio_encontrado) {
        this.precio_encontrado = precio_encontrado;
    }

    public double getTasa_IVA() {
        return tasa_IVA;
    }

    public void setTasa_IVA(double tasa_IVA) {
        this.tasa_IVA = tasa_IVA;
    }

    public double getPeso_kgs() {
        return peso_kgs;
    }

    public void setPeso_kgs(double peso_kgs) {
        this.peso_kgs = peso_kgs;
    }

    public double getTasa_IEPS() {
        return tasa_IEPS;
    }

    public void setTasa_IEPS(double tasa_IEPS) {
        this.tasa_IEPS = tasa_IEPS;
    }

    public void setFecha_precio(String fecha_precio) {
        this.fecha_precio = fecha_precio;
    }

    public void setTipo_IEPS(String tipo_IEPS) {
        this.tipo_IEPS = tipo_IEPS;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
