/*
 * Binds BuyMagazineFragment's price label, subscription list and purchase button from a root view
 * and routes purchase clicks to onButtonClicked; unbind reverses every assignment.
 */
package com.jaltetix.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaltetix.R;

public class BuyMagazineFragment_ViewBinding implements Unbinder {
  private BuyMagazineFragment target;

  private View btnPurchaseView;

  @UiThread
  public BuyMagazineFragment_ViewBinding(final BuyMagazineFragment target, View source) {
    this.target = target;

    // findRequiredView throws if the id is missing from the source view, and the quoted
    // description names the field in that error, so binding fails at once.
    target.priceLabel = Utils.findRequiredView(source, R.id.header_label_price, "field 'priceLabel'");
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rv_subscription, "field 'recyclerView'", RecyclerView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_purchase, "method 'onButtonClicked'");
    btnPurchaseView = view;
    // DebouncingOnClickListener drops further clicks until the main thread has handled the current
    // one, so a double tap runs onButtonClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BuyMagazineFragment target = this.target;
    // A second unbind throws, because the first one has already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.priceLabel = null;
    target.recyclerView = null;

    btnPurchaseView.setOnClickListener(null);
    btnPurchaseView = null;
  }
}
