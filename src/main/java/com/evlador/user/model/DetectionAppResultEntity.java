/*
 * Response wrapper whose BaseModel payload is one DetectionAppEntity object.
 */
package com.evlador.user.model;

public class DetectionAppResultEntity extends BaseModel<DetectionAppEntity> {
}
