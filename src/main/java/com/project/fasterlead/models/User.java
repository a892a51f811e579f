/*
 * Holds the signed-in user; every field but id has a setter, so a profile edit can change the
 * object in place while the id stays as parsed.
 */
package com.project.fasterlead.models;

/**
 * The signed-in user, as the "user" object of the login and profile replies.
 */
public class User {
    private long id;
    private String email;
    private String first_name;
    private String last_name;
    /**
     * Stored on its own: setting first_name or last_name does not change it, so each must be set
     * when the name changes.
     */
    private String full_name;
    private String phone_number;
    private String avatar;

    public long getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public String getFull_name() {
        return full_name;
    }

    public void setFull_name(String full_name) {
        this.full_name = full_name;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
