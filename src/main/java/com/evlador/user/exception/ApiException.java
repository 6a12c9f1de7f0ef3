/*
 * Unchecked exception that pairs a server error message with its numeric code, read back through
 * getCode.
 */
package com.evlador.user.exception;

/**
 * 接口返回的错误：服务端的 message 与 code（如 401 登录失效）
 */
public class ApiException extends RuntimeException {
    private final int code;

    public ApiException(String message, int code) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
