/*
 * Holds the working-hours setting that MainActivity.getOptionConfig parses from option_config and
 * stores through AppManager.setSettingTime. The id is read-only, while status and both times have
 * setters so the setting can be edited in place.
 */
package com.project.fasterlead.models;

/**
 * The working-hours setting: status 1 on, 2 off; times as "HH:mm".
 */
public class SettingTime {
    private long id;
    private int status;
    /**
     * Start and end stay as "HH:mm" text.
     */
    private String time_start;
    private String time_end;

    public long getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTime_start() {
        return time_start;
    }

    public void setTime_start(String time_start) {
        this.time_start = time_start;
    }

    public String getTime_end() {
        return time_end;
    }

    public void setTime_end(String time_end) {
        this.time_end = time_end;
    }
}
