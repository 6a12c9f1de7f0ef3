/*
 * Response wrapper whose BaseModel payload is a list of ServiceEntity.
 */
package com.evlador.user.model;

import java.util.List;

public class ServiceListEntity extends BaseModel<List<ServiceEntity>> {
}
