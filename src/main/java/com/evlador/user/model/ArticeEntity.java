/*
 * Mostly read-only article record. Everything keeps its parsed value except the like state, whose
 * setters let a like or unlike update star and is_star in place.
 */
package com.evlador.user.model;

import java.io.Serializable;
import java.util.List;

/**
 * Article of the good-read feed and the article page; contens is the html body.
 */
public class ArticeEntity implements Serializable {
    private int id;
    private String title;
    private String contens;
    private String created_at;
    /**
     * views and the comment count arrive as strings, unlike the int star count.
     */
    private String views;
    private String article_comments_count;
    private int star;
    private int is_star;
    private int category_id;
    /**
     * Null when the reply lacks the field, because Gson leaves missing fields at their defaults.
     */
    private List<String> pictures;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContens() {
        return contens;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getViews() {
        return views;
    }

    public String getArticle_comments_count() {
        return article_comments_count;
    }

    public int getStar() {
        return star;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public int getIs_star() {
        return is_star;
    }

    public void setIs_star(int is_star) {
        this.is_star = is_star;
    }

    public int getCategory_id() {
        return category_id;
    }

    public List<String> getPictures() {
        return pictures;
    }
}
