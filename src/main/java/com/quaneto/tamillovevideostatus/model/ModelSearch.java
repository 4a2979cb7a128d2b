package com.quaneto.tamillovevideostatus.model;

/**
 * A search result; SearchActivtiy keeps its results in parallel lists and names this type only
 * for its list.
 */
public class ModelSearch {
}
