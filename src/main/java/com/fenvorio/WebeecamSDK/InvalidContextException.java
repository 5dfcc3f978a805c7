/*
 * WcsException subclass built from a message only, passing null as the device id.
 */
package com.fenvorio.WebeecamSDK;

public class InvalidContextException extends WcsException {
    public InvalidContextException(String message) {
        super(null, message);
    }
}
