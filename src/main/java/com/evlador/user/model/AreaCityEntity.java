/*
 * Plain id/name pair with setters, so it can be built in code as well as filled from a reply;
 * unset fields stay null.
 */
package com.evlador.user.model;

import java.io.Serializable;

/**
 * Province or city of the area picker.
 */
public class AreaCityEntity implements Serializable {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
