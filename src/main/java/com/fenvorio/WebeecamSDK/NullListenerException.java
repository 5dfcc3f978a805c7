/*
 * WcsException subclass built from a message only, passing null as the device id.
 */
package com.fenvorio.WebeecamSDK;

public class NullListenerException extends WcsException {
    public NullListenerException(String message) {
        super(null, message);
    }
}
