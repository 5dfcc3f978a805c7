package com.fenvorio.WebeecamSDK;

/**
 * Throwable carrying a numeric error code.
 */
public class WcsCodedException extends Throwable {
    int code;

    /**
     * getCode returns the int code argument, not errorCode.
     */
    public WcsCodedException(Integer errorCode, int code, String msg) {
        super(msg);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
