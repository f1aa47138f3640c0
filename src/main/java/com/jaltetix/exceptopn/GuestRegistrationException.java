/*
 * Checked exception that carries only a message string.
 */
package com.jaltetix.exceptopn;

public class GuestRegistrationException extends Exception {

    public GuestRegistrationException(String message) {
        super(message);
    }

}
