/*
 * Response wrapper whose BaseModel payload is one UploadImgEntity object.
 */
package com.evlador.user.model;

public class UploadImgResultEntity extends BaseModel<UploadImgEntity> {
}
