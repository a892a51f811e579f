package com.project.fasterlead.models;

/**
 * A server date object: {"date": "yyyy-MM-dd HH:mm:ss"}.
 */
public class DateObject {
    private String date;

    public String getDate() {
        return date;
    }
}
