/*
 * Immutable holder for the fields of one license record: its type, transaction id, email, device
 * id and expiry. The values are set once by the constructor and read back through getters;
 * toString renders them all for logging.
 */
package com.zendezo.slideit.access;

import java.util.Date;

public final class LicenseData {
    private String typeLicense = "";
    private String transactionId = "";
    private String email = "";
    private String deviceId = "";
    /**
     * Milliseconds since the epoch, as passed to java.util.Date in toString. A value of 0 or less
     * means no expiry is set.
     */
    private long expirationDate = 0;

    public LicenseData(String typeLicense, String transactionID, String email, String deviceID, long expirationDate) {
        this.typeLicense = typeLicense;
        this.transactionId = transactionID;
        this.email = email;
        this.deviceId = deviceID;
        this.expirationDate = expirationDate;
    }

    public final String getTypeLicense() {
        return this.typeLicense;
    }

    public final String getTransactionId() {
        return this.transactionId;
    }

    public final String getEmail() {
        return this.email;
    }

    public final String getDeviceId() {
        return this.deviceId;
    }

    public final long getExpirationDate() {
        return this.expirationDate;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("LicenseData [");
        sb.append(" typeLicense=").append(this.typeLicense);
        sb.append(" transactionID=").append(this.transactionId);
        sb.append(" email=").append(this.email);
        sb.append(" deviceID=").append(this.deviceId);
        sb.append(" expirationDate=");
        // Non-positive expiries print as NULL instead of a 1970 date.
        if (this.expirationDate > 0) {
            sb.append(new Date(this.expirationDate)).append("]");
        } else {
            sb.append("NULL").append("]");
        }
        return sb.toString();
    }
}
