package com.quaneto.tamillovevideostatus.model;

/**
 * An image under new/images/<category>: its url (i).
 */
public class ModelCategoryImageCollection {

    private String i;

    public ModelCategoryImageCollection() {
    }

    public String getI() {
        return i;
    }
}
