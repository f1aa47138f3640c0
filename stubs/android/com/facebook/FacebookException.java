/*
 * Stand-in for the Facebook SDK's FacebookException (com.facebook): the error a Facebook callback
 * receives.
 */
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
