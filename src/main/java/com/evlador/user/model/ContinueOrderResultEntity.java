/*
 * Response wrapper whose BaseModel payload is one ContinueOrderEntity object.
 */
package com.evlador.user.model;

public class ContinueOrderResultEntity extends BaseModel<ContinueOrderEntity> {
}
