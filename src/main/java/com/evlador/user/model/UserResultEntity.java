/*
 * Response wrapper whose BaseModel payload is one UserEntity object.
 */
package com.evlador.user.model;

public class UserResultEntity extends BaseModel<UserEntity> {
}
