package com.evlador.user.model;

import java.io.Serializable;

/**
 * Address of an uploaded picture.
 */
public class UploadImgEntity implements Serializable {
    private String url;

    public String getUrl() {
        return url;
    }
}
