/*
 * WcsException subclass built from a message only, passing null as the device id.
 */
package com.fenvorio.WebeecamSDK;

public class NotInitializedException extends WcsException {
    public NotInitializedException(String message) {
        super(null, message);
    }
}
