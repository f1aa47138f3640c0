/*
 * Shows the app's name and version. A tap opens the terms of service or the privacy policy as a
 * page flipped in through the parent dialog's flipPage.
 */
package com.jaltetix.fragment.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltetix.R;
import com.jaltetix.utils.metrics.DeviceMetricsUtils;

/**
 * The app's name and version, with the terms of service and the privacy policy a tap away.
 */
public class AboutFragment extends DialogParentFragment {

    public static AboutFragment getInstance() {
        return new AboutFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.about_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        setupPageToolbar(view, R.string.about_title);
        ((TextView) view.findViewById(R.id.tv_version)).setText(
                getString(R.string.about_version, getString(R.string.app_name), getString(R.string.app_version_number)));
        view.findViewById(R.id.tv_terms).setOnClickListener(v -> showPage(HtmlContentFragment.PageTypeEnum.TERM_OF_SERVICES));
        view.findViewById(R.id.tv_privacy).setOnClickListener(v -> showPage(HtmlContentFragment.PageTypeEnum.PRIVACY_POLICY));
    }

    private void showPage(HtmlContentFragment.PageTypeEnum page) {
        Bundle args = new Bundle();
        // The page type travels as its ordinal, so the order of the enum decides which number each
        // page sends.
        args.putInt(HtmlContentFragment.PAGE_ID, page.ordinal());
        // On tablets the page keeps the height of this one, so the dialog does not jump.
        if (DeviceMetricsUtils.isTablet() && getView() != null) {
            // The height is measured at the tap, so it is this page's current height; on phones no
            // height is passed.
            args.putInt(HtmlContentFragment.KEY_HEIGHT, getView().getHeight());
        }
        HtmlContentFragment fragment = new HtmlContentFragment();
        fragment.setArguments(args);
        flipPage(fragment, "");
    }
}
