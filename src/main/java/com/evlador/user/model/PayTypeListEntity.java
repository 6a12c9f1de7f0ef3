/*
 * Response wrapper whose BaseModel payload is a list of PayTypeEntity.
 */
package com.evlador.user.model;

import java.util.List;

public class PayTypeListEntity extends BaseModel<List<PayTypeEntity>> {
}
