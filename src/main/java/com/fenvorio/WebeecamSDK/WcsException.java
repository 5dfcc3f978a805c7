package com.fenvorio.WebeecamSDK;

/**
 * Base class for exceptions that carry a message.
 */
public abstract class WcsException extends Exception {
    public String message;

    /**
     * deviceId is accepted, but only message is stored, in a public field and as the exception's
     * own message.
     */
    public WcsException(Integer deviceId, String message) {
        super(message);
        this.message = message;
    }
}
