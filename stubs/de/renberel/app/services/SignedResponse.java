package de.renberel.app.services;

/**
 * Stand-in for the answer type of a third-party licence service that cannot be had:
 * ISignedLicenseService names it only as the return type of getSignedLicense.
 */
public class SignedResponse {
}
