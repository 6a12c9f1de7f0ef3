/*
 * Serializable holder of a DialogEntity brand list, carried as BatteryBrandsResultEntity's
 * payload.
 */
package com.evlador.user.model;

import java.io.Serializable;
import java.util.List;

public class BatteryBrandsEntity implements Serializable {
    private List<DialogEntity> brands;

    public List<DialogEntity> getBrands() {
        return brands;
    }

    public void setBrands(List<DialogEntity> brands) {
        this.brands = brands;
    }
}
