package com.project.fasterlead.models;

/**
 * One row of a lead's history: when, the note, and the status it took.
 */
public class History {
    private String date_create;
    private String logs;
    private int status;

    public String getDate_create() {
        return date_create;
    }

    public String getLogs() {
        return logs;
    }

    public int getStatus() {
        return status;
    }
}
