/*
 * Stand-in for the Facebook SDK's Sharer (com.facebook.share): the result a share reports.
 */
package com.facebook.share;

public interface Sharer {

    final class Result {
        private final String mPostId;

        public Result(String postId) {
            mPostId = postId;
        }

        public String getPostId() {
            return mPostId;
        }
    }
}
