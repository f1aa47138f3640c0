package com.jaltetix.interfaces;

import android.content.Intent;

/**
 * A fragment that gets the host activity's results and back key; true when it used them.
 */
public interface IActivityCallbacks {

    boolean onDelegateActivityResult(int requestCode, int resultCode, Intent data);

    boolean onBackPressed();
}
