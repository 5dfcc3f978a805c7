/*
 * WcsException subclass built from a message only, passing null as the device id.
 */
package com.fenvorio.WebeecamSDK;

public class InvalidLicenceException extends WcsException {
    public InvalidLicenceException(String message) {
        super(null, message);
    }
}
