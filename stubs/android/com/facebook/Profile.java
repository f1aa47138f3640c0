/*
 * Stand-in for the Facebook SDK's Profile (com.facebook): the logged-in user's name. The current
 * profile is the last login's, until logout.
 */
package com.facebook;

public final class Profile {

    private static Profile sCurrent;

    private final String mName;

    public Profile(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public static synchronized Profile getCurrentProfile() {
        return sCurrent;
    }

    public static synchronized void setCurrentProfile(Profile profile) {
        sCurrent = profile;
    }
}
