/*
 * WcsException subclass carrying the given device id and a message.
 */
package com.fenvorio.WebeecamSDK;

public class PreviewUnavailableException extends WcsException {
    public PreviewUnavailableException(Integer deviceId, String message) {
        super(deviceId, message);
    }
}
