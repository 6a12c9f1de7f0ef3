package com.evlador.user.model;

import java.io.Serializable;

/**
 * Choice of a list dialog (exchange reason, brand); selected is the dialog's own mark.
 */
public class DialogEntity implements Serializable {
    private String id;
    private String name;
    private boolean selected;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
