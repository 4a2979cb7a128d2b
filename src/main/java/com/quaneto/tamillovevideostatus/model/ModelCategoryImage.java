package com.quaneto.tamillovevideostatus.model;

/**
 * An image category under new/images/category: the same keys as a video category, image url (i),
 * name (n) and its number of images (total).
 */
public class ModelCategoryImage extends ModelCategory {

    public ModelCategoryImage() {
    }
}
