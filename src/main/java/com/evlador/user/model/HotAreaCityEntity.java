package com.evlador.user.model;

/**
 * Hot city of the area picker, with its province.
 */
public class HotAreaCityEntity extends AreaCityEntity {
    private String province_id;
    private String province_name;

    public String getProvince_id() {
        return province_id;
    }

    public String getProvince_name() {
        return province_name;
    }
}
