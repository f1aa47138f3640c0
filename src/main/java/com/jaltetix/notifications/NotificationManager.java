/*
 * Shows an incoming push message as a dialog over the main activity while it is resumed; otherwise
 * it declines, so the caller posts a system notification instead. onNotificationReceived shows an
 * info dialog when no issue id is given and a Close/Open prompt otherwise. Open leads to
 * openIssue, which builds one NotificationResultReceiver and progress overlay on first use and
 * reuses them to fetch the issue's metadata. After destroy the activity is null, so later calls
 * return early.
 */
package com.jaltetix.notifications;

import android.text.TextUtils;
import android.view.ViewGroup;

import com.jaltetix.R;
import com.jaltetix.activity.FragmentChangeActivity;
import com.jaltetix.customview.ProgressViewStub;
import com.jaltetix.fragment.dialog.MessageDialogFragment;
import com.jaltetix.notifications.firebase.FirebaseMessagingService;

/**
 * Shows a push message about an issue on the main screen while it is in front: a prompt with the
 * message, whose Open button opens the issue through a NotificationResultReceiver.
 */
public class NotificationManager implements FirebaseMessagingService.OnNotificationReceivedListener {

    private FragmentChangeActivity mActivity;
    private NotificationResultReceiver mReceiver;
    private ProgressViewStub mProgressViewStub;

    public NotificationManager(FragmentChangeActivity activity) {
        mActivity = activity;
    }

    @Override
    public boolean onNotificationReceived(final String issueID, String title, String message) {
        // Returning false tells the caller the message was not shown here. A null activity means
        // destroy has already run.
        if (mActivity == null || !mActivity.isResumed) {
            return false;
        }
        MessageDialogFragment dialog = new MessageDialogFragment()
                .setTitle(title)
                .setDescription(message);
        // A null or empty issue id leaves nothing to open, so only an informational dialog without
        // an Open action is shown.
        if (TextUtils.isEmpty(issueID)) {
            dialog.setDialogType(MessageDialogFragment.TYPE_INFO);
        } else {
            dialog.setDialogType(MessageDialogFragment.TYPE_PROMPT)
                    .setFirstButtonText(mActivity.getString(R.string.close))
                    .setSecondButtonText(mActivity.getString(R.string.open))
                    .setOnPromptDialogListener(() -> openIssue(issueID));
        }
        dialog.showDialog(mActivity.getSupportFragmentManager());
        return true;
    }

    private void openIssue(String issueID) {
        if (mActivity == null) {
            return;
        }
        // The receiver and progress overlay are created once, on the first Open, and kept for
        // later issues. The overlay is attached to the layout_root view, so the activity's layout
        // must contain it.
        if (mReceiver == null) {
            mProgressViewStub = ProgressViewStub.create((ViewGroup) mActivity.findViewById(R.id.layout_root));
            mReceiver = new NotificationResultReceiver(mActivity);
            // The receiver's loading signals are routed to the shared overlay.
            mReceiver.setCallBack(new NotificationResultReceiver.CallBack() {
                @Override
                public void hideLoading() {
                    mProgressViewStub.hideProgress();
                }

                @Override
                public void showLoading() {
                    mProgressViewStub.showProgress();
                }
            });
        }
        // Each Open fetches the metadata again, even for an issue opened before.
        mReceiver.getMagazineMetaData(issueID);
    }

    /**
     * Call this when the activity goes away. Once mActivity is null, openIssue returns before it
     * could build a new receiver.
     */
    public void destroy() {
        if (mReceiver != null) {
            mReceiver.destroy();
            mReceiver = null;
        }
        mActivity = null;
    }
}
