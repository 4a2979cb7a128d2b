package com.quaneto.tamillovevideostatus.model;

/**
 * A video category under new/category: image url (i), name (n) and its number of songs (total).
 */
public class ModelCategory {

    private String i;
    private String n;
    private long total;

    public ModelCategory() {
    }

    public String getI() {
        return i;
    }

    public String getN() {
        return n;
    }

    public long getTotal() {
        return total;
    }
}
