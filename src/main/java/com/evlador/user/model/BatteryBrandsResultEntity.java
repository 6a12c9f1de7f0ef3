/*
 * Response wrapper whose BaseModel payload is one BatteryBrandsEntity object.
 */
package com.evlador.user.model;

public class BatteryBrandsResultEntity extends BaseModel<BatteryBrandsEntity> {
}
