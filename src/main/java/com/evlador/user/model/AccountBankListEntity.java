/*
 * Response wrapper whose BaseModel payload is a list of AccountBankEntity.
 */
package com.evlador.user.model;

import java.util.List;

public class AccountBankListEntity extends BaseModel<List<AccountBankEntity>> {
}
