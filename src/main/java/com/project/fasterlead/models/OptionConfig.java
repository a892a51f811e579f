package com.project.fasterlead.models;

/**
 * A selectable option, such as a lead source.
 */
public class OptionConfig {
    private long id;
    private String title;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
