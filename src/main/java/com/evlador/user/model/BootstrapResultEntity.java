/*
 * Response wrapper whose BaseModel payload is a list of BootstrapEntity.
 */
package com.evlador.user.model;

import java.util.List;

public class BootstrapResultEntity extends BaseModel<List<BootstrapEntity>> {
}
