/*
 * Response wrapper whose BaseModel payload is a list of DialogEntity.
 */
package com.evlador.user.model;

import java.util.List;

public class DialogListEntity extends BaseModel<List<DialogEntity>> {
}
