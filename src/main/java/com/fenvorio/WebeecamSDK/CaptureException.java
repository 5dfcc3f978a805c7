/*
 * Checked exception holding only a message; it subclasses Throwable directly, so catch (Exception)
 * does not catch it.
 */
package com.fenvorio.WebeecamSDK;

public class CaptureException extends Throwable {

    public CaptureException(String message)
    {
        super(message);
    }
}
