package com.evlador.user.model;

/**
 * Reply of a base64 upload; the same as UploadImgResultEntity.
 */
public class UploadImgModel extends UploadImgResultEntity {
}
