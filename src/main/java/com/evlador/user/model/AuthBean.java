package com.evlador.user.model;

/**
 * Access token of the OCR service.
 */
public class AuthBean {
    private String access_token;

    public String getAccess_token() {
        return access_token;
    }
}
