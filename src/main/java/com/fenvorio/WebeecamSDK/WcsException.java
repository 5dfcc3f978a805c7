package com.fenvorio.WebeecamSDK;

/**
 * Base class for exceptions that carry a message.
 */
public abstract class WcsException extends Exception {
    public String message;

    /**
     * errorCode is accepted, but only message is stored, in a public field and as the exception's
     * own message.
     */
    public WcsException(Integer errorCode, String message) {
        super(message);
        this.message = message;
    }
}
