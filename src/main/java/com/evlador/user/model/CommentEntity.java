/*
 * Shop comment parsed from a reply. Only praise and is_star are writable, so a like toggle can
 * adjust the count and the flag on the same object while the rest stays as received.
 */
package com.evlador.user.model;

import java.io.Serializable;
import java.util.List;

/**
 * Comment on a service shop; is_anonymous 1 hides the name, is_star 1 = liked by me.
 */
public class CommentEntity implements Serializable {
    private String id;
    private String user_nickname;
    private String user_avatar;
    private int is_anonymous;
    private String content;
    /**
     * The tags come as one string, not a list; any splitting is left to the reader.
     */
    private String user_comment_tags;
    /**
     * score is a float, so fractional ratings such as 4.5 survive.
     */
    private float score;
    private String created_at;
    private int praise;
    private int is_star;
    /**
     * Null if the reply has no images.
     */
    private List<String> images;

    public String getId() {
        return id;
    }

    public String getUser_nickname() {
        return user_nickname;
    }

    public String getUser_avatar() {
        return user_avatar;
    }

    public int getIs_anonymous() {
        return is_anonymous;
    }

    public String getContent() {
        return content;
    }

    public String getUser_comment_tags() {
        return user_comment_tags;
    }

    public float getScore() {
        return score;
    }

    public String getCreated_at() {
        return created_at;
    }

    public int getPraise() {
        return praise;
    }

    public void setPraise(int praise) {
        this.praise = praise;
    }

    public int getIs_star() {
        return is_star;
    }

    public void setIs_star(int is_star) {
        this.is_star = is_star;
    }

    public List<String> getImages() {
        return images;
    }
}
