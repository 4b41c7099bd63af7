/*
 * Checked exception that carries an error domain and an integer code beside its message; instances
 * are made only through the static create factory.
 */
package com.galtavia.openability.sdk.exception;

/**
 * SDK异常, 带有错误域和错误码
 */
public class SdkException extends Exception {

    private final String domain;
    private final int code;

    private SdkException(String domain, int code, String message) {
        super(message);
        this.domain = domain;
        this.code = code;
    }

    public static SdkException create(String domain, int code, String message) {
        return new SdkException(domain, code, message);
    }

    public int getCode() {
        return code;
    }

    public String getDomain() {
        return domain;
    }
}
