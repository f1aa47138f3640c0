package com.jaltetix.fragment.reader;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.jaltetix.R;
import com.jaltetix.activity.MagazineViewerActivity;
import com.jaltetix.data.magazinedata.Magazine;
import com.jaltetix.data.magazinedata.magazinemobilefull.MagazineMobileFull;
import com.jaltetix.interfaces.OnToolbarChangeListener;

/**
 * The share screen over the reader: the short link with the page being read, shared to
 * Facebook (the reader's callback reports the outcome) or through another app's share sheet.
 */
public class ShareFragment extends Fragment {

    private static final String KEY_MAGAZINE_MOBILE_FULL = "key_magazine_mobile_full";
    private static final String KEY_CURRENT_PAGER_ITEM = "key_current_pager_item";
    /** The share sheet is started from the activity, which hands its result to this screen. */
    private static final int REQUEST_SHARE = 5151;

    private Magazine mMagazine;
    private String mShareUrl;

    public static ShareFragment newFragment(MagazineMobileFull magazineMobileFull, int currentPagerItem) {
        ShareFragment fragment = new ShareFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_MAGAZINE_MOBILE_FULL, magazineMobileFull);
        args.putInt(KEY_CURRENT_PAGER_ITEM, currentPagerItem);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MagazineMobileFull magazineMobileFull = getArguments().getParcelable(KEY_MAGAZINE_MOBILE_FULL);
        mMagazine = magazineMobileFull.getMagazine();
        // The page goes in the query, as the Facebook share element of a page sends it.
        mShareUrl = mMagazine.getShortUrl() + "?page=" + getArguments().getInt(KEY_CURRENT_PAGER_ITEM);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.share_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        ((TextView) view.findViewById(R.id.tv_share_title)).setText(mMagazine.getTitle());
        ((TextView) view.findViewById(R.id.tv_share_link)).setText(mShareUrl);
        view.findViewById(R.id.btn_share_facebook).setOnClickListener(v -> shareToFacebook());
        view.findViewById(R.id.btn_share_other).setOnClickListener(v -> shareWithOtherApp());
        showShareTitle();
    }

    /**
     * The toolbar shows this screen's title without the download percent.
     */
    public void showShareTitle() {
        if (getActivity() instanceof OnToolbarChangeListener) {
            OnToolbarChangeListener listener = (OnToolbarChangeListener) getActivity();
            listener.onTitleChanged(getString(R.string.title_share));
            listener.onPercentVisibilityChanged(false);
        }
    }

    private void shareToFacebook() {
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(mShareUrl))
                .setContentTitle(mMagazine.getTitle())
                .setContentDescription(mMagazine.getDesc())
                .build();
        ShareDialog shareDialog = new ShareDialog(getActivity());
        // The reader's callback hides the progress and tells of an error.
        if (getActivity() instanceof MagazineViewerActivity) {
            MagazineViewerActivity activity = (MagazineViewerActivity) getActivity();
            CallbackManager callbackManager = activity.getFacebookCallbackManager();
            FacebookCallback<Sharer.Result> facebookCallback = activity.getFacebookCallback();
            if (callbackManager != null && facebookCallback != null) {
                activity.showProgress();
                shareDialog.registerCallback(callbackManager, facebookCallback);
            }
        }
        shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
    }

    private void shareWithOtherApp() {
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, mMagazine.getTitle())
                .putExtra(Intent.EXTRA_TEXT, mShareUrl);
        getActivity().startActivityForResult(
                Intent.createChooser(intent, getString(R.string.share_chooser_title)), REQUEST_SHARE);
    }

    /**
     * Back from the share sheet, the reader shows again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SHARE && isAdded()) {
            getFragmentManager().popBackStack();
            Fragment viewer = getFragmentManager().findFragmentByTag("magazineviewer");
            if (viewer instanceof MagazineViewerFragment) {
                ((MagazineViewerFragment) viewer).showMagazineViewerTitle();
            }
        }
    }
}
