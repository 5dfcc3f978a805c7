/*
 * WcsException subclass carrying the given device id and a message.
 */
package com.fenvorio.WebeecamSDK;

public class InvalidDeviceException extends WcsException {
    public InvalidDeviceException(Integer deviceId, String message) {
        super(deviceId, message);
    }
}
