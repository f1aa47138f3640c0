/*
 * Links a ShoutBoxRowViewHolder to its row by finding the user name and message TextViews by id
 * and storing them in its fields; unbind clears those fields again.
 */
package com.jaltetix.designElements.plugins.shoutBox;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaltetix.R;

public class ShoutBoxRecyclerViewAdapter$ShoutBoxRowViewHolder_ViewBinding implements Unbinder {
  private ShoutBoxRecyclerViewAdapter.ShoutBoxRowViewHolder target;

  @UiThread
  public ShoutBoxRecyclerViewAdapter$ShoutBoxRowViewHolder_ViewBinding(
      ShoutBoxRecyclerViewAdapter.ShoutBoxRowViewHolder target, View source) {
    this.target = target;

    // Throws if the row lacks the view or the view is not a TextView, naming the field in the
    // message.
    target.mUserName = Utils.findRequiredViewAsType(source, R.id.user_name_textView, "field 'mUserName'", TextView.class);
    target.mUserMsg = Utils.findRequiredViewAsType(source, R.id.user_msg_textView, "field 'mUserMsg'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ShoutBoxRecyclerViewAdapter.ShoutBoxRowViewHolder target = this.target;
    // The target is cleared first, so a second unbind call fails here instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mUserName = null;
    target.mUserMsg = null;
  }
}
