package com.project.fasterlead.models;

/**
 * A call status from option_config: its type is 1 follow-up, 2 won or 3 dropped.
 */
public class CallStatus {
    private long id;
    private String title;
    private Long type;
    private String icons;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public Long getType() {
        return type;
    }

    public String getIcons() {
        return icons;
    }
}
