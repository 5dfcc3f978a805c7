package com.fenvorio.WebeecamSDK;

/**
 * A failure reported by the camera with a WcsError code or a native UVC code.
 */
public class CameraErrorException extends WcsException {
    private int code;

    public CameraErrorException(Integer deviceId, int code, String message) {
        super(deviceId, message);
        this.code = code;
    }

    /**
     * The WcsError whose code this is, or null for a code WcsError does not list.
     */
    public WcsError getError() {
        for (WcsError error : WcsError.values()) {
            if (error.getCode() == code) return error;
        }
        return null;
    }
}
