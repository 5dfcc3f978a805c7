package com.fenvorio.WebeecamSDK;

/**
 * Throwable carrying a numeric error code.
 */
public class WcsCodedException extends Throwable {
    int code;

    /**
     * getCode returns the int code argument, not deviceId.
     */
    public WcsCodedException(Integer deviceId, int code, String msg) {
        super(msg);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
