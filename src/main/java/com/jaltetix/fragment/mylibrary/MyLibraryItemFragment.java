/*
 * Base class for the pages of the library pager; subclasses fill the list through setMagazines and
 * show download progress through updateCurrentMagazineDownloadsPercent. Each page reads its tab
 * index (0 all magazines, 1 this device) from its arguments in onCreate. It listens for
 * download-state broadcasts between onResume and onPause, and is registered with EventBus between
 * onStart and onStop. Opening goes through readMagazine: a password-protected magazine waits in
 * mMagazineToRead until the host's check succeeds or an UnlockMagazineEvent arrives, then
 * readMagazineAction launches the viewer.
 */
package com.jaltetix.fragment.mylibrary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaltetix.JaltetixApplication;
import com.jaltetix.R;
import com.jaltetix.activity.MagazineViewerActivity;
import com.jaltetix.data.magazinedata.Magazine;
import com.jaltetix.fragment.dialog.MessageDialogFragment;
import com.jaltetix.interfaces.IMagazinePrivacyCheckListener;
import com.jaltetix.interfaces.IPrivateMagazineResultListener;
import com.jaltetix.interfaces.OnToolbarTitleListener;
import com.jaltetix.manager.resourcemanager.MagazineResInfo;
import com.jaltetix.manager.resourcemanager.impl.MagazineResourceManager;

import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements IPrivateMagazineResultListener so the host's password check can report success back
 * to this page.
 */
public abstract class MyLibraryItemFragment extends Fragment implements IPrivateMagazineResultListener {

    /**
     * Arguments key for the tab index; onCreate needs the arguments Bundle, and a missing key
     * reads as page 0.
     */
    public static final String SELECTED_TAB = "SELECTED_TAB";

    protected OnLibraryItemActionListener mOnLibraryItemActionListener;
    protected MagazineResourceManager     magazineResourceManager;
    /**
     * Ids of magazines on this device, taken from MagazineResInfo; readMagazineAction adds to it
     * when a magazine is opened from page 0.
     */
    protected Set<String>                 mOnThisDeviceIds;
    protected String                      packageName;
    protected int                         selectedTab;
    protected OnToolbarTitleListener      mCallback;

    /**
     * Protected magazine waiting for its password check; it is saved with the instance state so
     * the check can still open it after recreation.
     */
    private Magazine mMagazineToRead;
    private String   selectedMagLayoutType;
    private String   selectedMagID;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement OnToolbarTitleListener, or the page fails at once
            // with a ClassCastException.
            mCallback = (OnToolbarTitleListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnToolbarTitleListener");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("lt", selectedMagLayoutType);
        outState.putString("id", selectedMagID);
        outState.putParcelable("magazine", mMagazineToRead);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        packageName = JaltetixApplication.getContext().getPackageName();
        magazineResourceManager = MagazineResourceManager.getInstance();
        mOnThisDeviceIds = MagazineResInfo.getInstance().getOnThisDeviceIds();
        setHasOptionsMenu(true);
        selectedTab = getArguments().getInt(SELECTED_TAB);

        if (savedInstanceState != null) {
            selectedMagID = savedInstanceState.getString("id");
            selectedMagLayoutType = savedInstanceState.getString("lt");
            mMagazineToRead = savedInstanceState.getParcelable("magazine");

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.library_recycler_layout, container, false);
        mCallback.onToolbarTitleChanged(getResources().getString(R.string.title_library));
        return view;
    }

    public abstract void setMagazines(List<Magazine> currentMagazines);

    @Override
    public void onResume() {
        super.onResume();
        // The action is the app's package name followed by .UPDATE_MAGAZINE_STATE_ACTION;
        // registration lasts only while resumed and is paired with the unregister in onPause.
        IntentFilter intentFilter = new IntentFilter(packageName + ".UPDATE_MAGAZINE_STATE_ACTION");
        getContext().registerReceiver(downloadMagazineStateReceiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        getContext().unregisterReceiver(downloadMagazineStateReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the action listener so the destroyed page no longer points at MyLibraryFragment.
        setLibraryDeleteItemListener(null);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Guarded so a page that is already registered isn't registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPrivateMagazinePasswordCheckSuccess() {
        // Opens the magazine saved when the check started, with this page's own tab.
        readMagazineAction(mMagazineToRead, selectedTab);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UnlockMagazineEvent event) {
        // Only the page that asked for the password holds the magazine to open.
        if (event.status == 1 && mMagazineToRead != null) {// 1 -  open magazine
            onPrivateMagazinePasswordCheckSuccess();
        }
    }

    /*
     * Opens the magazine in the viewer; a magazine opened from the all magazines tab
     * is marked as being on this device. A protected magazine opens only after the host's
     * password check reports success.
     */
    public void readMagazine(Magazine magazine, int selectedTab) {
        // A protected magazine goes to the host's check only if the host implements
        // IMagazinePrivacyCheckListener; with any other host it opens straight away.
        if (magazine.isPasswordProtected() && getActivity() instanceof IMagazinePrivacyCheckListener) {
            mMagazineToRead = magazine;
            ((IMagazinePrivacyCheckListener) getActivity()).checkMagazinePrivacy(this, magazine.getId());
        } else {
            readMagazineAction(magazine, selectedTab);
        }
    }

    private void readMagazineAction(Magazine magazine, int selectedTab) {
        selectedMagID = magazine.getId();
        selectedMagLayoutType = magazine.getLayoutType();
        boolean storeMagazineXmlState = false;
        // Example: opening id X from page 0 while the set lacks X adds X and asks the viewer to
        // store state; from page 1, or when X is already there, the flag stays false.
        if (selectedTab == 0 && !mOnThisDeviceIds.contains(selectedMagID)) {
            mOnThisDeviceIds.add(selectedMagID);
            storeMagazineXmlState = true;
        }
        MagazineViewerActivity.launch(getContext(), selectedMagID, selectedMagLayoutType, true, storeMagazineXmlState);
    }

    /**
     * Linear search by id: returns the index of the first match, or -1 for a null or empty list or
     * no match; ids [a, b, c] with b give 1.
     */
    protected int getMagazinePosByMagazineId(List<Magazine> magazines, String magazineId) {
        if (magazines == null || magazines.isEmpty()) {
            return -1;
        }

        for (int i = 0; i < magazines.size(); i++) {
            if (magazines.get(i).getId().equals(magazineId)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Empty by default; MyLibraryFragment.refreshLibrary calls it on the current page, and
     * subclasses may override it.
     */
    public void refresh() {
    }

    protected abstract void updateCurrentMagazineDownloadsPercent(String currentMagazineId, float percent);

    /**
     * Empty by default; MyLibraryFragment calls it on the current page after the delete prompt is
     * approved.
     */
    public void itemDeleteConfirmed() {
    }

    protected boolean isOnThisDevice() {
        return selectedTab == 1;
    }

    protected boolean isAllMagazines() {
        return selectedTab == 0;
    }

    protected BroadcastReceiver downloadMagazineStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A true cancel extra shows the not-enough-storage dialog; otherwise the MAGAZINE_ID
            // and PERCENT extras go to the subclass's progress update.
            boolean isCanceled = intent.getBooleanExtra("cancel", false);
            if (isCanceled) {
                // both tab pages receive it: only the page on screen shows it
                if (!getUserVisibleHint()) {
                    return;
                }
                new MessageDialogFragment()
                        .setDialogType(MessageDialogFragment.TYPE_INFO)
                        .setTitle(getString(R.string.not_enough_storage_header))
                        .setDescription(getString(R.string.not_enough_storage_msg))
                        .showDialog(getFragmentManager());
            } else {
                String magazineId = intent.getExtras().getString("MAGAZINE_ID");
                float magazinePercent = intent.getExtras().getFloat("PERCENT");
                updateCurrentMagazineDownloadsPercent(magazineId, magazinePercent);
            }
        }
    };

    public void setLibraryDeleteItemListener(@Nullable OnLibraryItemActionListener listener) {
        mOnLibraryItemActionListener = listener;
    }

    public interface OnLibraryItemActionListener {
        void onDeleteMagazineClicked();

        void showProgress();

        void hideProgress();
    }
}
