/*
 * Response wrapper whose BaseModel payload is one ExchangeOrderEntity object.
 */
package com.evlador.user.model;

public class ExchangeOrderResultEntity extends BaseModel<ExchangeOrderEntity> {
}
