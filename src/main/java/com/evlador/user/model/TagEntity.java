package com.evlador.user.model;

import java.io.Serializable;

/**
 * Comment tag of a shop; key is sent back as tag_id.
 */
public class TagEntity implements Serializable {
    private String key;
    private String text;
    private String count;

    public String getKey() {
        return key;
    }

    public String getText() {
        return text;
    }

    public String getCount() {
        return count;
    }
}
