/*
 * Holds this device's push token, id, name and Android version; it has setters only, so it is
 * filled field by field and never read back through this class.
 */
package com.project.fasterlead.models;

/**
 * This device: push token, id, name and Android version.
 */
public class DeviceInfo {
    private String token;
    private String uuid;
    private String name;
    private String version;

    public void setToken(String token) {
        this.token = token;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
