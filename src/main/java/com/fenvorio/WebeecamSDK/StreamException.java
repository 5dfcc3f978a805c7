/*
 * Checked exception holding only a message; it subclasses Throwable directly, so catch (Exception)
 * does not catch it.
 */
package com.fenvorio.WebeecamSDK;

public class StreamException extends Throwable {
    public StreamException(String message) {
        super(message);
    }
}
