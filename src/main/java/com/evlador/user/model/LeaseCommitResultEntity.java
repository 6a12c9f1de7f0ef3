/*
 * Response wrapper whose BaseModel payload is one LeaseCommitEntity object.
 */
package com.evlador.user.model;

public class LeaseCommitResultEntity extends BaseModel<LeaseCommitEntity> {
}
