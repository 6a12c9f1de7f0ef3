/*
 * Response wrapper whose BaseModel payload is a list of HistoryOrderEntity.
 */
package com.evlador.user.model;

import java.util.List;

public class HistoryOrderListEntity extends BaseModel<List<HistoryOrderEntity>> {
}
