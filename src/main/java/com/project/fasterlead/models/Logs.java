package com.project.fasterlead.models;

/**
 * One activity entry of the account: its text and when it was created.
 */
public class Logs {
    private String logs;
    private DateObject create_at;

    public String getLogs() {
        return logs;
    }

    public DateObject getCreateAt() {
        return create_at;
    }
}
