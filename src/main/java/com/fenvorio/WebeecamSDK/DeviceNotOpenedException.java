package com.fenvorio.WebeecamSDK;

public class DeviceNotOpenedException extends WcsException {
    public DeviceNotOpenedException(Integer deviceId, String message) {
        super(deviceId, message);
    }
}
