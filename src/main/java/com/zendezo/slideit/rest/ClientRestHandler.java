/*
 * Runs license requests on the looper given at construction. A message with what 1 passes its
 * payload to ServiceClientRest.processLicenseRequest while holding the service lock; a payload
 * that is not a LicenseRequest becomes null.
 */
package com.zendezo.slideit.rest;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zendezo.slideit.access.LicenseRequest;

final class ClientRestHandler extends Handler {
    private ServiceClientRest service;

    public ClientRestHandler(ServiceClientRest serviceClientRest, Looper looper) {
        super(looper);
        service = serviceClientRest;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                try {
                    synchronized (service.lock) {
                        service.setState(0);
                        Object o = msg.obj;
                        LicenseRequest request = (o != null && o instanceof LicenseRequest) ? (LicenseRequest) msg.obj : null;
                        service.processLicenseRequest(request);
                    }
                } catch (Exception e) {
                    // Any failure, including one thrown by processLicenseRequest, is reported as
                    // result 301 with no payload.
                    service.sendResult(301, null);
                } finally {
                    // Runs on success and failure alike, so state goes back to 0 and finishTask is
                    // called once per handled message; other what values skip it.
                    service.setState(0);
                    ServiceClientRest.finishTask(service);
                }
                break;
        }
    }
}
