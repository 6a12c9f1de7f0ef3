/*
 * Response wrapper whose BaseModel payload is one OrderEntity object.
 */
package com.evlador.user.model;

public class OrderResultEntity extends BaseModel<OrderEntity> {
}
