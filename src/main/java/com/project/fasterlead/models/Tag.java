package com.project.fasterlead.models;

/**
 * A tag the user can put on a lead.
 */
public class Tag {
    private long id;
    private String title;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
