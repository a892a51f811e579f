package com.project.fasterlead.models;

/**
 * A salesperson a lead can be given to.
 */
public class Salesperson {
    private long id;
    private String fullname;

    public long getId() {
        return id;
    }

    public String getFullname() {
        return fullname;
    }
}
