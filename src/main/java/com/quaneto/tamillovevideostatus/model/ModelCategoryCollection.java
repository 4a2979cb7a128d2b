package com.quaneto.tamillovevideostatus.model;

/**
 * A row under new/<category>: image (i), song (s), movie (m), video url (v), audio url (a), save name (n), music director (md).
 */
public class ModelCategoryCollection {

    private String i;
    private String s;
    private String m;
    private String v;
    private String a;
    private String n;
    private String md;

    public ModelCategoryCollection() {
    }

    public String getI() {
        return i;
    }

    public String getS() {
        return s;
    }

    public String getM() {
        return m;
    }

    public String getV() {
        return v;
    }

    public String getA() {
        return a;
    }

    public String getN() {
        return n;
    }

    public String getMd() {
        return md;
    }
}
