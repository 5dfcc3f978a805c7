/*
 * Checked exception holding only a message, raised for configuration problems.
 */
package com.fenvorio.WebeecamSDK;

public class WcsConfigException extends Exception {
    public WcsConfigException(String message) {
        super(message);
    }
}
