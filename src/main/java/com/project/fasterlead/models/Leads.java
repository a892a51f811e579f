/*
 * Holds one row of a lead list as read-only fields, a shorter form of a lead than Lead, with names
 * such as product_name and sales_name in place of product and sales_person.
 */
package com.project.fasterlead.models;

/**
 * One row of a lead list: the summary the list screens show.
 */
public class Leads {
    private long id;
    private String opportunity;
    private String product_name;
    private String phone;
    private String email;
    private String sales_name;
    private String thumbnail;
    /**
     * Plain ints that stay 0 when unset.
     */
    private int star;
    private int warning;
    /**
     * A nested DateObject whose text is read through getDate, unlike Lead's plain-text dates.
     */
    private DateObject register_time;

    public long getId() {
        return id;
    }

    public String getOpportunity() {
        return opportunity;
    }

    public String getProduct_name() {
        return product_name;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getSales_name() {
        return sales_name;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public int getStar() {
        return star;
    }

    public int getWarning() {
        return warning;
    }

    public DateObject getRegister_time() {
        return register_time;
    }
}
