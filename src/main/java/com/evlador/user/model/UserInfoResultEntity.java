/*
 * Response wrapper whose BaseModel payload is one UserInfoEntity object.
 */
package com.evlador.user.model;

public class UserInfoResultEntity extends BaseModel<UserInfoEntity> {
}
