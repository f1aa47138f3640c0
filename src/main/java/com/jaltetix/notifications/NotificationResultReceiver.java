/*
 * Opens the magazine named by a notification. It fetches the magazine metadata over the JCSIP API,
 * asks the hosting activity for a password check when the magazine is protected, and then launches
 * MagazineViewerActivity. Loading state goes to a CallBack that must be set before any fetch. The
 * activity is held weakly and cast to FragmentChangeActivity wherever it is used. Offline retries
 * come back through the NoConnectionDialog. After destroy, the context is cleared and the instance
 * should not be reused.
 */
package com.jaltetix.notifications;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.jaltetix.activity.FragmentChangeActivity;
import com.jaltetix.activity.MagazineViewerActivity;
import com.jaltetix.data.magazinedata.Magazine;
import com.jaltetix.data.magazinedata.MagazineMetaData;
import com.jaltetix.fragment.dialog.MessageDialogFragment;
import com.jaltetix.fragment.dialog.NoConnectionDialog;
import com.jaltetix.interfaces.IMagazinePrivacyCheckListener;
import com.jaltetix.interfaces.IPrivateMagazineResultListener;
import com.jaltetix.interfaces.NoInternetConnectionListener;
import com.jaltetix.interfaces.OnReTryConnectionListener;
import com.jaltetix.manager.apiconnectionmanager.RemoteApiManager;
import com.jaltetix.manager.apiconnectionmanager.models.ResponseMagazineMetadata;
import com.jaltetix.manager.apiconnectionmanager.retrofit.JCSIPApi;
import com.jaltetix.utils.FragmentUtils;
import com.jaltetix.utils.NetworkUtils;

import java.lang.ref.WeakReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class NotificationResultReceiver implements IPrivateMagazineResultListener, OnReTryConnectionListener, NoInternetConnectionListener {

    private RemoteApiManager mRemoteApiManager;
    /**
     * Weak, so the receiver does not keep the activity alive; get() returns null once the activity
     * is collected.
     */
    private WeakReference mContext;
    private String mMagazineID;
    /**
     * The last magazine read; onReTry reuses it instead of fetching again.
     */
    private Magazine mMagazine;
    private AnimationDrawable mFrameAnimation;
    private Callback<MagazineMetaData> mMagazineMetadataCallback;
    private CallBack mCallBack;
    /**
     * Kept so that destroy can cancel a request still in flight; each sendMagazineID call replaces
     * it.
     */
    private Call<ResponseMagazineMetadata> magazineMetaDataCall;

    /**
     * Hooks for the caller's loading indicator. showProgress calls them without a null check, so
     * setCallBack must be called first.
     */
    public interface CallBack {
        void hideLoading();

        void showLoading();
    }

    public NotificationResultReceiver(@NonNull Context context) {
        mContext = new WeakReference(context);
        init();
    }

    public void setCallBack(CallBack callBack) {
        mCallBack = callBack;
    }

    /**
     * Only stores the id; the fetch happens on a later getMagazineMetaData() or onReTry.
     */
    public void setMagazineID(@NonNull String magazineID) {
        mMagazineID = magazineID;
    }

    public void getMagazineMetaData(@NonNull String magazineID) {
        mMagazineID = magazineID;
        getMagazineMetaData();
    }

    public void getMagazineMetaData() {
        // With an empty id or no connection, this returns quietly and shows neither loading nor
        // the no-internet dialog.
        if (!TextUtils.isEmpty(mMagazineID)) {
            if (NetworkUtils.isConnected()) {
                sendMagazineID(mMagazineID);
            }
        }
    }

    public void destroy() {
        if (mFrameAnimation != null) {
            mFrameAnimation.stop();
            mFrameAnimation = null;
        }
        mMagazineMetadataCallback = null;
        // Cancelling keeps a late response from opening the viewer after teardown.
        if (magazineMetaDataCall != null) {
            magazineMetaDataCall.cancel();
            magazineMetaDataCall = null;
        }
        mMagazine = null;
        mRemoteApiManager = null;
        mMagazineID = null;
        mContext = null;
    }

    //region IPrivateMagazineResultListener
    @Override
    public void onPrivateMagazinePasswordCheckSuccess() {
        // Reads the magazine cached by readMagazine, which runs before this, either directly or
        // through the privacy checker.
        Magazine magazine = mMagazine;
        MagazineViewerActivity.launch(
                (FragmentChangeActivity) mContext.get(),
                magazine.getId(),
                magazine.getLayoutType(),
                magazine.getInAppPrice(),
                magazine.getSubscriptionStatus(),
                magazine.getLatestIssueState(),
                magazine.getIapSubscriptionPackages(),
                true);
    }//end onPrivateMagazinePasswordCheckSuccess()

    /**
     * A failed check does nothing. mMagazine stays cached, so a later onReTry runs the check
     * again.
     */
    @Override
    public void onPrivateMagazinePasswordCheckFail() {
    }
    //endregion

    //region OnReTryConnectionListener callBacks
    @Override
    public void onReTry() {
        if (NetworkUtils.isConnected()) {
            // A cached magazine skips the network and goes straight to the privacy check;
            // otherwise the metadata is fetched again.
            if (mMagazine != null) {
                readMagazine(mMagazine);
            } else if (!TextUtils.isEmpty(mMagazineID)) {
                sendMagazineID(mMagazineID);
                showProgress(true);
            }
        } else {
            showNoInternetDialog();
        }
    }//end onReTry()

    @Override
    public void onDismiss() {
        // Guards against calls arriving after destroy has cleared the context.
        if (mContext != null) {
            FragmentChangeActivity activity = (FragmentChangeActivity) mContext.get();
            activity.navigateToLibrary();
        }
    }
    //endregion

    @Override
    public void showNoInternetDialog() {
        showProgress(false);
        FragmentChangeActivity activity = (FragmentChangeActivity) mContext.get();
        // Any earlier no-connection dialog is removed first, so only one is shown. Passing this
        // makes the dialog's retry and dismiss come back here.
        FragmentUtils.removeByTag(activity, NoConnectionDialog.TAG, true);
        FragmentUtils.showDialog(
                activity,
                NoConnectionDialog.newFragment(this),
                NoConnectionDialog.TAG);
    }//end showNoInternetDialog()

    private void sendMagazineID(@NonNull final String magazineID) {
        showProgress(true);
        magazineMetaDataCall = JCSIPApi.getJcsipEndpoints().fetchMagazineMetadata(magazineID);
        Callback<ResponseMagazineMetadata> callback = new Callback<ResponseMagazineMetadata>() {
            @Override
            public void onResponse(Call<ResponseMagazineMetadata> call, Response<ResponseMagazineMetadata> response) {
                // Loading is hidden for every response. An error status or empty payload leaves a
                // null body or null data, so nothing opens.
                showProgress(false);
                if (response != null) {
                    if (response.body() != null) {
                        if (response.body().data != null) {
                            // Converts the API payload into the app's Magazine before the privacy
                            // check.
                            Magazine magazine = new Magazine(response.body().data);
                            readMagazine(magazine);
                        }
                    }
                }
            }//end onResponse()

            @Override
            public void onFailure(Call<ResponseMagazineMetadata> call, Throwable t) {
                // Failures, including cancellation by destroy, only hide loading; no retry dialog
                // appears.
                showProgress(false);
            }//end onFailure()
        };
        magazineMetaDataCall.enqueue(callback);
    }//end sendMagazineID()

    private void readMagazine(@NonNull Magazine magazine) {
        mMagazine = magazine;
        // The checker gets mMagazineID rather than the magazine's own id, and it answers through
        // onPrivateMagazinePasswordCheckSuccess or onPrivateMagazinePasswordCheckFail on this
        // object. An unprotected magazine, or a context that is not a checker, opens directly.
        if (magazine.isPasswordProtected() && mContext.get() instanceof IMagazinePrivacyCheckListener) {
            ((IMagazinePrivacyCheckListener) mContext.get()).checkMagazinePrivacy(this, mMagazineID);
        } else {
            onPrivateMagazinePasswordCheckSuccess();
        }
    }

    private void showProgress(boolean show) {
        if (show) {
            mCallBack.showLoading();
        } else {
            mCallBack.hideLoading();
        }
    }//end showProgress()

    private void showMessageDialog(int dialogType, @NonNull String description) {
        FragmentChangeActivity activity = (FragmentChangeActivity) mContext.get();
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Removing the previous dialog in the same transaction keeps only one on screen, and the
        // back stack entry lets back pop the transaction.
        Fragment prev = fm.findFragmentByTag(MessageDialogFragment.TAG);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        // Create and show the dialog.
        MessageDialogFragment messageDialogFragment = MessageDialogFragment.getInstance();
        messageDialogFragment.setDialogType(dialogType);
        messageDialogFragment.setDescription(description);
        messageDialogFragment.show(ft, MessageDialogFragment.TAG);
    }

    private void init() {
        // Created per receiver and released in destroy.
        mRemoteApiManager = new RemoteApiManager();
    }
}
