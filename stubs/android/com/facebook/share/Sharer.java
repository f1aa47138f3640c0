/*
 * Stand-in for the Facebook SDK's Sharer (com.facebook.share): the result a share reports.
 */
package com.facebook.share;

public interface Sharer {

    final class Result {
    }
}
