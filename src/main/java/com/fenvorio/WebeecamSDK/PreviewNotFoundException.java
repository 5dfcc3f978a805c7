/*
 * WcsException subclass carrying the given device id and a message.
 */
package com.fenvorio.WebeecamSDK;

public class PreviewNotFoundException extends WcsException {
    public PreviewNotFoundException(Integer deviceId, String message) {
        super(deviceId, message);
    }
}
