/*
 * Stand-in for the Facebook SDK's CallbackManager (com.facebook). The real SDK finishes a login or
 * share in its own activity and needs that activity's result. The stand-ins (LoginManager,
 * ShareDialog) answer their callbacks directly, without an activity, so no activity result is
 * theirs: onActivityResult handles none.
 */
package com.facebook;

import android.content.Intent;

public class CallbackManager {

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    /**
     * @return whether the result belonged to a Facebook screen: never, for the stand-in
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
