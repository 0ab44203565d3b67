/*
 * Declares an empty Binder interface, so implementations only supply the asBinder method inherited
 * from IInterface.
 */
package de.renberel.app.services;

import android.os.IInterface;

public interface ILicenseService extends IInterface {

}
