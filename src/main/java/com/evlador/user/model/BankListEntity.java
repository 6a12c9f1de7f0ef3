/*
 * Response wrapper whose BaseModel payload is a list of BankEntity.
 */
package com.evlador.user.model;

import java.util.List;

public class BankListEntity extends BaseModel<List<BankEntity>> {
}
