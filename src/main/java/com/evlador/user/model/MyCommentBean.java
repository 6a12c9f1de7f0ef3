/*
 * Read-only data for one row of my article comments. The like count (fabulous) and the creation
 * time stay exactly as the server sends them, with no parsing or formatting here.
 */
package com.evlador.user.model;

import java.io.Serializable;

/**
 * My comment under an article, with the article's title and picture.
 */
public class MyCommentBean implements Serializable {
    private String title;
    private String content;
    private String created_at;
    private String fabulous;
    private String picture;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getFabulous() {
        return fabulous;
    }

    public String getPicture() {
        return picture;
    }
}
