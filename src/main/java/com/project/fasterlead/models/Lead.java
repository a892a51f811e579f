/*
 * Carries one lead's full detail as plain fields with getters; tags is the only field with a
 * setter, so it is the only one that can change after the object is built.
 */
package com.project.fasterlead.models;

/**
 * One lead in full, as the lead detail reply gives it. Tags are plain text.
 */
public class Lead {
    /**
     * With no constructor, any text field left unset stays null and the numbers stay 0.
     */
    private long id;
    private String opportunity;
    private String title;
    private String phone;
    private String email;
    private String sales_person;
    private String source;
    private String product;
    /**
     * Kept as the reply's text; nothing here parses it into a date.
     */
    private String next_follow_up;
    private int status;
    /**
     * One text value rather than a list of Tag objects; setTags replaces it whole.
     */
    private String tags;

    public long getId() {
        return id;
    }

    public String getOpportunity() {
        return opportunity;
    }

    public String getTitle() {
        return title;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getSales_person() {
        return sales_person;
    }

    public String getSource() {
        return source;
    }

    public String getProduct() {
        return product;
    }

    public String getNext_follow_up() {
        return next_follow_up;
    }

    public int getStatus() {
        return status;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }
}
