package com.evlador.user.model;

import java.io.Serializable;

/**
 * Payload of DetectionAppResultEntity: the app version the server offers (UpdateManager).
 */
public class DetectionAppEntity implements Serializable {
    private String version;
    private String url;
    private String content;

    public String getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }

    public String getContent() {
        return content;
    }
}
