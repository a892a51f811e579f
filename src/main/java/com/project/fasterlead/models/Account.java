package com.project.fasterlead.models;

import java.util.ArrayList;
import java.util.List;

/**
 * The login reply: token, role and user. The "permissions" object is not mapped by Gson; callers
 * hand its key names to parsePermissions.
 */
public class Account {
    private String token;
    private String role;
    private User user;
    private transient List<String> permissions = new ArrayList<>();

    public String getToken() {
        return token;
    }

    public String getRole() {
        return role;
    }

    public User getUser() {
        return user;
    }

    /**
     * Replaces the stored permission names with the given ones.
     */
    public void parsePermissions(List<String> names) {
        permissions = new ArrayList<>(names);
    }
}
