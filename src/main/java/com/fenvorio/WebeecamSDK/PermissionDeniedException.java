/*
 * WcsException subclass carrying the given device id and a message.
 */
package com.fenvorio.WebeecamSDK;

public class PermissionDeniedException extends WcsException {
    public PermissionDeniedException(Integer deviceId, String message) {
        super(deviceId, message);
    }
}
