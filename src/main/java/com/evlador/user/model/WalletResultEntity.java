/*
 * Response wrapper whose BaseModel payload is one WalletEntity object.
 */
package com.evlador.user.model;

public class WalletResultEntity extends BaseModel<WalletEntity> {
}
