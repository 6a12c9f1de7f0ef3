/*
 * Response wrapper whose BaseModel payload is one OrderPayEntity object.
 */
package com.evlador.user.model;

public class OrderPayResultEntity extends BaseModel<OrderPayEntity> {
}
