/*
 * Response wrapper whose BaseModel payload is a single AuthorizeEntity object.
 */
package com.evlador.user.model;

public class AuthorizeResultEntity extends BaseModel<AuthorizeEntity> {
}
