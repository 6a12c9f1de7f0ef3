/*
 * Comment row whose text and author fields stay as parsed. Only fabulous and is_star have setters,
 * so a like toggle can change both on the same object.
 */
package com.evlador.user.model;

import java.io.Serializable;

/**
 * Comment under an article; is_star 1 = liked by me.
 */
public class ArticleCommentBean implements Serializable {
    /**
     * id is a String here, while ArticeEntity uses an int id.
     */
    private String id;
    private String username;
    private String head_image;
    private String content;
    private String created_at;
    private int fabulous;
    private int is_star;

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getHead_image() {
        return head_image;
    }

    public String getContent() {
        return content;
    }

    public String getCreated_at() {
        return created_at;
    }

    public int getFabulous() {
        return fabulous;
    }

    public void setFabulous(int fabulous) {
        this.fabulous = fabulous;
    }

    public int getIs_star() {
        return is_star;
    }

    public void setIs_star(int is_star) {
        this.is_star = is_star;
    }
}
