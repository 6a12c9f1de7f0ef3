package com.evlador.user.model;

import java.io.Serializable;

/**
 * Reply envelope of the server: {"status", "code", "message", "data", "zoom_level"}.
 * GsonResponseBodyConverter turns status false into an ApiException(message, code) before the
 * reply gets here, so only message, data and the map zoom are kept.
 */
public class BaseModel<T> implements Serializable {
    private String message;
    private T data;
    private int zoom_level;

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    public int getZoom_level() {
        return zoom_level;
    }
}
