/*
 * Holds one drop-down option: its id, its shown name and whether it is picked. Only the pick flag
 * can change after construction, through setIs_select.
 */
package com.evlador.user.model;

/**
 * Entry of the sort drop-down.
 */
public class DropItemBean {
    private String id;
    private String name;
    private boolean is_select;

    public DropItemBean(String id, String name, boolean is_select) {
        this.id = id;
        this.name = name;
        this.is_select = is_select;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isIs_select() {
        return is_select;
    }

    public void setIs_select(boolean is_select) {
        this.is_select = is_select;
    }
}
