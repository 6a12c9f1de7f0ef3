/*
 * Serializable scan item with value equality. equals and hashCode use code, name, type_text and
 * brand_text, but not num, so two items that differ only in num count as equal; a HashSet keeps
 * only the first of them. The fields are mutable, so changing one while the item is in a hashed
 * collection leaves it stored under its old hash.
 */
package com.evlador.user.model;

import java.io.Serializable;

public class ScanEntity implements Serializable {

    private String code;
    private String name;
    private String type_text;
    private String brand_text;
    private String num;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType_text() {
        return type_text;
    }

    public void setType_text(String type_text) {
        this.type_text = type_text;
    }

    public String getBrand_text() {
        return brand_text;
    }

    public void setBrand_text(String brand_text) {
        this.brand_text = brand_text;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    @Override
    public boolean equals(Object o) {
        // The same instance matches at once. The class must then match exactly, so an instance of
        // a subclass never equals a plain ScanEntity.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ScanEntity that = (ScanEntity) o;

        // Each field is compared in a null-safe way: two nulls match, while null against a value
        // fails.
        if (code != null ? !code.equals(that.code) : that.code != null) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (type_text != null ? !type_text.equals(that.type_text) : that.type_text != null)
            return false;
        // num is deliberately left out here and in hashCode, keeping the two methods consistent.
        return brand_text != null ? brand_text.equals(that.brand_text) : that.brand_text == null;
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier hash over the four fields used by equals, with null counting as
        // 0. For example, all four null gives 0.
        int result = code != null ? code.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (type_text != null ? type_text.hashCode() : 0);
        result = 31 * result + (brand_text != null ? brand_text.hashCode() : 0);
        return result;
    }
}
