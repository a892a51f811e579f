package com.project.fasterlead.models;

/**
 * A product a lead can be about.
 */
public class Product {
    private long id;
    private String product_name;

    public long getId() {
        return id;
    }

    public String getProduct_name() {
        return product_name;
    }
}
