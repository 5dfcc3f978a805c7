/*
 * WcsException subclass carrying the given device id and a message.
 */
package com.fenvorio.WebeecamSDK;

public class RecordingInProgressException extends WcsException {
    public RecordingInProgressException(Integer deviceId, String message) {
        super(deviceId, message);
    }
}
