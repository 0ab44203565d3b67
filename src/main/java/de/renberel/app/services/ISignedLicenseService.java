/*
 * Binder interface for requesting a signed license response for a package and reporting back
 * whether a signature was valid.
 */
package de.renberel.app.services;

import android.os.IInterface;
import android.os.RemoteException;

public interface ISignedLicenseService extends IInterface {

    /**
     * Being a Binder call, it can throw RemoteException when the transaction fails, so callers
     * must handle that.
     */
    SignedResponse getSignedLicense(String packageName, String challenge, int challengeBit,
                                           boolean cleanCache) throws RemoteException;

    void reportLicenseStatus(String packageName, String signature, boolean valid) throws RemoteException;

}
