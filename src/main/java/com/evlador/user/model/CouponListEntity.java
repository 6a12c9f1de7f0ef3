/*
 * Response wrapper whose BaseModel payload is a list of CouponEntity.
 */
package com.evlador.user.model;

import java.util.List;

public class CouponListEntity extends BaseModel<List<CouponEntity>> {
}
