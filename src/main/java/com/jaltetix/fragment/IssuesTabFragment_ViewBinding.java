/*
 * Binds an IssuesTabFragment to its inflated layout. The constructor finds each required view
 * under the source view, casts it into a fragment field, and reads one color and one pixel
 * dimension from resources. It attaches debounced click listeners that forward to onButtonsPressed
 * or onBannerClicked. unbind undoes this by nulling the fragment's view fields and detaching those
 * listeners through the views kept here. unbind works once per binding; a second call throws.
 */
package com.jaltetix.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaltetix.R;
import com.jaltetix.customview.viewpagerindicator.CircleRecyclerViewIndicator;

public class IssuesTabFragment_ViewBinding implements Unbinder {
  private IssuesTabFragment target;

  /**
   * The clickable views are kept here so that unbind can still reach them to remove listeners
   * after it has nulled the target's fields.
   */
  private View viewCover;

  private View viewBtnRead;

  private View viewSubscribeButton;

  private View viewBanner;

  @UiThread
  public IssuesTabFragment_ViewBinding(final IssuesTabFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent, with the quoted description in its message. A
    // layout missing this view therefore fails at bind time instead of with a later null field.
    view = Utils.findRequiredView(source, R.id.view_image, "field 'cover' and method 'onButtonsPressed'");
    target.cover = Utils.castView(view, R.id.view_image, "field 'cover'", ImageView.class);
    viewCover = view;
    // Each anonymous listener captures the final target parameter, so a bound view keeps the
    // fragment reachable until unbind detaches its listener.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Cover, read and subscribe all forward to this one handler and pass the clicked view, so
        // the handler can tell the three sources apart.
        target.onButtonsPressed(p0);
      }
    });
    target.layoutContent = Utils.findRequiredViewAsType(source, R.id.layout_content, "field 'layoutContent'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.btn_read, "field 'btnRead' and method 'onButtonsPressed'");
    target.btnRead = Utils.castView(view, R.id.btn_read, "field 'btnRead'", Button.class);
    viewBtnRead = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonsPressed(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_subscribe, "field 'subscribeButton' and method 'onButtonsPressed'");
    target.subscribeButton = Utils.castView(view, R.id.btn_subscribe, "field 'subscribeButton'", Button.class);
    viewSubscribeButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonsPressed(p0);
      }
    });
    target.magazineTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'magazineTitle'", TextView.class);
    target.magazineDate = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'magazineDate'", TextView.class);
    target.magazineDescription = Utils.findRequiredViewAsType(source, R.id.tv_description, "field 'magazineDescription'", TextView.class);
    target.recycler = Utils.findRequiredViewAsType(source, R.id.rv_featured, "field 'recycler'", RecyclerView.class);
    target.allIssuesTextView = Utils.findRequiredViewAsType(source, R.id.tv_issues_title, "field 'allIssuesTextView'", TextView.class);
    target.indicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'indicator'", CircleRecyclerViewIndicator.class);
    view = Utils.findRequiredView(source, R.id.banner_wrapper, "field 'banner' and method 'onBannerClicked'");
    target.banner = Utils.castView(view, R.id.banner_wrapper, "field 'banner'", ImageView.class);
    viewBanner = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Unlike the other three, the banner handler takes no argument, so the clicked view is
        // dropped.
        target.onBannerClicked();
      }
    });
    target.magazineDescriptionLayout = Utils.findRequiredViewAsType(source, R.id.magazine_description, "field 'magazineDescriptionLayout'", ViewGroup.class);
    // Resource values are read once here, from the source view's context, not on each use.
    Context context = source.getContext();
    Resources res = context.getResources();
    target.blurTransparent = ContextCompat.getColor(context, R.color.blur_transparent);
    // getDimensionPixelSize converts the dimension to whole pixels for the current display
    // density.
    target.recyclerItemMargin = res.getDimensionPixelSize(R.dimen.redesign_recycle_margin);
  }

  @Override
  @CallSuper
  public void unbind() {
    IssuesTabFragment target = this.target;
    // The target is cleared before any field is nulled, so a repeated unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cover = null;
    target.layoutContent = null;
    target.btnRead = null;
    target.subscribeButton = null;
    target.magazineTitle = null;
    target.magazineDate = null;
    target.magazineDescription = null;
    target.recycler = null;
    target.allIssuesTextView = null;
    target.indicator = null;
    target.banner = null;
    target.magazineDescriptionLayout = null;

    // Removing the listeners releases their captured reference to the fragment, which the views
    // could otherwise keep alive.
    viewCover.setOnClickListener(null);
    viewCover = null;
    viewBtnRead.setOnClickListener(null);
    viewBtnRead = null;
    viewSubscribeButton.setOnClickListener(null);
    viewSubscribeButton = null;
    viewBanner.setOnClickListener(null);
    viewBanner = null;
  }
}
