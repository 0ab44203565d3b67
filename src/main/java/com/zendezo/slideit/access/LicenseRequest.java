/*
 * Serializable value object that describes a license request: type, transaction id, device id and
 * email. The type is kept as a decimal string. getType returns that text, and getTypeValue parses
 * it back to an int.
 */
package com.zendezo.slideit.access;

import java.io.Serializable;

public final class LicenseRequest implements Serializable {
    private String type = "";
    private String transactionId = "";
    private String deviceId = "";
    private String email = "";

    /**
     * Leaves type as the empty string. Only the public constructor fills it in.
     */
    private LicenseRequest(String transactionId, String deviceId, String email) {
        this.transactionId = transactionId;
        this.deviceId = deviceId;
        this.email = email;
    }

    public LicenseRequest(int type, String transactionId, String deviceId, String email) {
        this(transactionId, deviceId, email);
        // "2" is the value kept if the conversion below fails. On success, type 4 is stored as
        // "4".
        String t = "2";
        try {
            t = Integer.toString(type);
        } catch (Exception ex) {
        }
        this.type = t;
    }

    public final String getType() {
        return this.type;
    }

    /**
     * Returns 0 if the stored text is not a valid int, for example when it is empty.
     */
    public final int getTypeValue() {
        int value = 0;
        try {
            return Integer.parseInt(this.type);
        } catch (Exception ex) {
            return value;
        }
    }

    public final String getTransactionId() {
        return this.transactionId;
    }

    public final String getDeviceId() {
        return this.deviceId;
    }

    public final String getEmail() {
        return this.email;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("LicenseRequest [");
        sb.append(" type=").append(this.type);
        sb.append(" transactionID=").append(this.transactionId);
        sb.append(" email=").append(this.email);
        sb.append(" deviceID=").append(this.deviceId);
        sb.append(" ]");
        return sb.toString();
    }
}
