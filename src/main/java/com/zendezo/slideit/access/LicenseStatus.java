/*
 * Pairs a numeric status code with a message; only the code can be read back.
 */
package com.zendezo.slideit.access;

public final class LicenseStatus {
    private int code = 0;
    private String message = null;

    public LicenseStatus(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public final int getCode() {
        return this.code;
    }
}
