/*
 * Binds a ViewHolderSingle to its one-page row: the constructor finds the required views in
 * source, stores them in the holder and sends clicks on the item layout to the holder's onClick.
 * unbind clears the fields and that listener, and may run only once.
 */
package com.jaltetix.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaltetix.R;

public class NumberedAdapter$ViewHolderSingle_ViewBinding implements Unbinder {
  private NumberedAdapter.ViewHolderSingle target;

  private View view2131624365;

  @UiThread
  public NumberedAdapter$ViewHolderSingle_ViewBinding(final NumberedAdapter.ViewHolderSingle target, View source) {
    this.target = target;

    View view;
    // This view is both a field and the click source, so it is looked up once, then cast, and kept
    // in view2131624365 for unbind.
    view = Utils.findRequiredView(source, R.id.layout_item, "field 'mItemLayout' and method 'onClick'");
    target.mItemLayout = Utils.castView(view, R.id.layout_item, "field 'mItemLayout'", RelativeLayout.class);
    view2131624365 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mIvSmallPage = Utils.findRequiredViewAsType(source, R.id.iv_small_page, "field 'mIvSmallPage'", ImageView.class);
    target.mTvPageNumber = Utils.findRequiredViewAsType(source, R.id.tv_page_number, "field 'mTvPageNumber'", TextView.class);
    target.mSelectedLayout = Utils.findRequiredView(source, R.id.layout_selected, "field 'mSelectedLayout'");
  }

  @Override
  @CallSuper
  public void unbind() {
    NumberedAdapter.ViewHolderSingle target = this.target;
    // Throws on a second call because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mItemLayout = null;
    target.mIvSmallPage = null;
    target.mTvPageNumber = null;
    target.mSelectedLayout = null;

    // Removing the listener breaks the link from the view back to the holder captured by the
    // anonymous class.
    view2131624365.setOnClickListener(null);
    view2131624365 = null;
  }
}
