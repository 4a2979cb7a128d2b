package com.quaneto.tamillovevideostatus.model;

/**
 * An image category under new/images/category: image url (i), name (n) and its number of images (total).
 */
public class ModelCategoryImage {

    private String i;
    private String n;
    private long total;

    public ModelCategoryImage() {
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
