/*
 * Wires a ViewHolderDouble to its two-page row. The constructor looks up each required child of
 * source by id, stores it in the holder's fields and routes clicks on both page slots to the
 * holder's onClick. unbind reverses all of this. The two clickable views are also kept in their
 * own fields so unbind can detach their listeners after the holder's fields are cleared.
 */
package com.jaltetix.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaltetix.R;

public class NumberedAdapter$ViewHolderDouble_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind call is detected.
   */
  private NumberedAdapter.ViewHolderDouble target;

  private View view2131624211;

  private View view2131624215;

  @UiThread
  public NumberedAdapter$ViewHolderDouble_ViewBinding(final NumberedAdapter.ViewHolderDouble target, View source) {
    this.target = target;

    View view;
    // Each findRequired call throws if the layout lacks the id, so a layout missing any of these
    // views cannot be bound.
    target.mNumbersLayout = Utils.findRequiredViewAsType(source, R.id.layout_number, "field 'mNumbersLayout'", LinearLayout.class);
    target.mCoversLayout = Utils.findRequiredViewAsType(source, R.id.layout_covers, "field 'mCoversLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.layout_item1, "field 'mItem1Layout' and method 'onClick'");
    target.mItem1Layout = Utils.castView(view, R.id.layout_item1, "field 'mItem1Layout'", RelativeLayout.class);
    view2131624211 = view;
    // Both slots call the same target.onClick, so the holder tells them apart only by the view
    // passed in, whose tag bindDouble sets to a page index.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_item2, "field 'mItem2Layout' and method 'onClick'");
    target.mItem2Layout = Utils.castView(view, R.id.layout_item2, "field 'mItem2Layout'", RelativeLayout.class);
    view2131624215 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mSelectedLeftLayout = Utils.findRequiredView(source, R.id.layout_selected_left, "field 'mSelectedLeftLayout'");
    target.mSelectedRightLayout = Utils.findRequiredView(source, R.id.layout_selected_right, "field 'mSelectedRightLayout'");
    target.mSelectedDoubleLayout = Utils.findRequiredView(source, R.id.layout_selected_double, "field 'mSelectedDoubleLayout'");
    target.mIvSmallPage1 = Utils.findRequiredViewAsType(source, R.id.iv_small_page_1, "field 'mIvSmallPage1'", ImageView.class);
    target.mIvSmallPage2 = Utils.findRequiredViewAsType(source, R.id.iv_small_page_2, "field 'mIvSmallPage2'", ImageView.class);
    target.mTvPageNumber1 = Utils.findRequiredViewAsType(source, R.id.tv_page_number_1, "field 'mTvPageNumber1'", TextView.class);
    target.mTvPageNumber2 = Utils.findRequiredViewAsType(source, R.id.tv_page_number_2, "field 'mTvPageNumber2'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NumberedAdapter.ViewHolderDouble target = this.target;
    // A second call throws instead of doing nothing, because the first already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNumbersLayout = null;
    target.mCoversLayout = null;
    target.mItem1Layout = null;
    target.mItem2Layout = null;
    target.mSelectedLeftLayout = null;
    target.mSelectedRightLayout = null;
    target.mSelectedDoubleLayout = null;
    target.mIvSmallPage1 = null;
    target.mIvSmallPage2 = null;
    target.mTvPageNumber1 = null;
    target.mTvPageNumber2 = null;

    // Detaching the listeners drops the anonymous classes' captured reference to the holder.
    view2131624211.setOnClickListener(null);
    view2131624211 = null;
    view2131624215.setOnClickListener(null);
    view2131624215 = null;
  }
}
