/*
 * Response wrapper whose BaseModel payload is a list of ScanEntity.
 */
package com.evlador.user.model;

import java.util.List;

public class ScanListEntity extends BaseModel<List<ScanEntity>> {
}
