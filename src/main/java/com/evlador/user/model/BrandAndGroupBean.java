/*
 * Pairs a battery brand response with a battery group list so both travel as one value. The
 * constructor sets both, and either setter can replace one later.
 */
package com.evlador.user.model;

public class BrandAndGroupBean {

    private BatteryBrandsResultEntity batteryBrandsResultEntity;
    /**
     * Typed as DialogListEntity, a BaseModel over a DialogEntity list, not a dedicated group type.
     */
    private DialogListEntity batteryGroupListEntity;

    /**
     * Neither argument is checked, so either getter may later return null.
     */
    public BrandAndGroupBean(BatteryBrandsResultEntity batteryBrandsResultEntity, DialogListEntity batteryGroupListEntity) {
        this.batteryBrandsResultEntity = batteryBrandsResultEntity;
        this.batteryGroupListEntity = batteryGroupListEntity;
    }

    public BatteryBrandsResultEntity getBatteryBrandsResultEntity() {
        return batteryBrandsResultEntity;
    }

    public void setBatteryBrandsResultEntity(BatteryBrandsResultEntity batteryBrandsResultEntity) {
        this.batteryBrandsResultEntity = batteryBrandsResultEntity;
    }

    public DialogListEntity getBatteryGroupListEntity() {
        return batteryGroupListEntity;
    }

    public void setBatteryGroupListEntity(DialogListEntity batteryGroupListEntity) {
        this.batteryGroupListEntity = batteryGroupListEntity;
    }
}
