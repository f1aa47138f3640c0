/*
 * Connects a BuyMagazineAdapter.ViewHolder to its row layout: the constructor looks up the radio
 * button, duration label and price label by id, with the expected view type, and stores them in
 * the holder's fields; unbind then nulls those fields and the held target.
 */
package com.jaltetix.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatRadioButton;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaltetix.R;

public class BuyMagazineAdapter$ViewHolder_ViewBinding implements Unbinder {
  private BuyMagazineAdapter.ViewHolder target;

  @UiThread
  public BuyMagazineAdapter$ViewHolder_ViewBinding(BuyMagazineAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.radioButton = Utils.findRequiredViewAsType(source, R.id.checkbox_subscription, "field 'radioButton'", AppCompatRadioButton.class);
    target.durationName = Utils.findRequiredViewAsType(source, R.id.tv_duration, "field 'durationName'", TextView.class);
    target.price = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'price'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BuyMagazineAdapter.ViewHolder target = this.target;
    // unbind works only once, because a second call finds the target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.radioButton = null;
    target.durationName = null;
    target.price = null;
  }
}
