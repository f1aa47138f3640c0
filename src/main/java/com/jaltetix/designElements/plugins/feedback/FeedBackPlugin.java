/*
 * Hosts a three-field feedback form (name, email, message) inside a resizable design element and
 * posts what the user types to a remote endpoint. The constructor passes colours from the plugin
 * data to the parent view, restores any text saved earlier and wires the button to submitAction.
 * submitAction checks the form before sendRequest enqueues an asynchronous call. Its callback
 * shows a success dialog and clears both the fields and the stored text. Visibility changes copy
 * the typed text into the plugin data, and onDestroy clears that data and cancels the pending
 * call.
 */
package com.jaltetix.designElements.plugins.feedback;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.widget.EditText;

import com.jaltetix.R;
import com.jaltetix.data.magazinedata.activedata.plugins.FeedbackDataObj;
import com.jaltetix.data.magazinedata.activedata.plugins.FeedbackPluginData;
import com.jaltetix.data.magazinedata.activedata.plugins.PluginRequestResult;
import com.jaltetix.designElements.MediaElement;
import com.jaltetix.designElements.ResizableElement;
import com.jaltetix.fragment.dialog.MessageDialogFragment;
import com.jaltetix.manager.apiconnectionmanager.RemoteApiManager;
import com.jaltetix.utils.NetworkUtils;
import com.jaltetix.utils.ValidationUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FeedBackPlugin extends ResizableElement {

    private FeedBackPluginParentView mParentView;

    private FeedbackPluginData mFeedbackPluginData;

    private EditText mNameEditText;
    private EditText mEmailEditText;
    private EditText mFeedbackEditText;
    /**
     * The most recently enqueued send, kept so onDestroy can cancel it; each new send overwrites
     * it, so only the newest call is cancelled.
     */
    private Call<PluginRequestResult> mFeedbackCall;


    public FeedBackPlugin(Context context) {
        super(context);
    }


    public FeedBackPlugin(@NonNull Context context, @NonNull FeedbackPluginData activeData, @NonNull MediaElement.SizeDetailBox sizeDetailBox) {
        super(context, activeData, sizeDetailBox);
        mFeedbackPluginData = activeData;

        final FeedbackDataObj pluginDataObj = mFeedbackPluginData.getPluginDataObj();
        // The colour setters must run before initialize, because initialize hands the stored
        // colours to the inner view's init; mRealWidth and mRealHeight decide whether the form is
        // fitted by width or by height.
        mParentView = new FeedBackPluginParentView(context)
                .setBorderColor(resolveColor(pluginDataObj.borderColor))
                .setTextColor(resolveColor(pluginDataObj.textColor))
                .setButtonColor(resolveColor(pluginDataObj.buttonColor))
                .setButtonTextColor(resolveColor(pluginDataObj.buttonTextColor))
                .initialize(mRealWidth, mRealHeight);

        addView(mParentView);

        // The inner view exists only after initialize, so the fields can be fetched only from here
        // on.
        final FeedBackPluginInnerView innerView = mParentView.getPluginInnerView();
        mNameEditText = innerView.getNameEditText();
        // Restores text saved by onChangeElementVisibilityState, so a rebuilt element shows what
        // was typed before.
        mNameEditText.setText(mFeedbackPluginData.getNameText());

        mEmailEditText = innerView.getEmailEditText();
        mEmailEditText.setText(mFeedbackPluginData.getEmailText());

        mFeedbackEditText = innerView.getFeedbackEditText();
        mFeedbackEditText.setText(mFeedbackPluginData.getFeedbackText());

        innerView.getButton().setOnClickListener(v -> submitAction());

        setTouchEventForHandleMultiGestureTaps(mNameEditText);
        setTouchEventForHandleMultiGestureTaps(mEmailEditText);
        setTouchEventForHandleMultiGestureTaps(mFeedbackEditText);
    }

    @Override
    public void elementIsResized(int width, int height) {
        //Empty
    }

    @Override
    protected void onChangeElementVisibilityState(boolean fromIsVisible, boolean toIsVisible) {
        // Saves the current field text into the plugin data on every visibility change, then
        // closes the keyboard and drops focus.
        mFeedbackPluginData.setNameText(mNameEditText.getText().toString());
        mFeedbackPluginData.setEmailText(mEmailEditText.getText().toString());
        mFeedbackPluginData.setFeedbackText(mFeedbackEditText.getText().toString());

        mParentView.getPluginInnerView().clearAllFocus();
    }

    private void submitAction() {
        // The checks run in a fixed order and only the first failure is reported, e.g. an empty
        // name plus a bad email shows only the name message; email format is checked only once it
        // is non-empty, and connectivity only once the whole form passes.
        if (TextUtils.isEmpty(mNameEditText.getText())) {
            showMessageDialog(MessageDialogFragment.TYPE_INFO, R.string.required_message_name, R.string.heads_up);
        } else if (TextUtils.isEmpty(mEmailEditText.getText())) {
            showMessageDialog(MessageDialogFragment.TYPE_INFO, R.string.required_message_email, R.string.heads_up);
        } else if (!ValidationUtils.isValidEmail(mEmailEditText.getText().toString())) {
            showMessageDialog(MessageDialogFragment.TYPE_INFO, R.string.invalid_message_email, R.string.uh_oh);
        } else if (TextUtils.isEmpty(mFeedbackEditText.getText())) {
            showMessageDialog(MessageDialogFragment.TYPE_INFO, R.string.plugin_feedback_required_message_feedback, R.string.heads_up);
        } else if (!NetworkUtils.isConnected()) {
            mSizeDetailBox.getDesignElementCallback().promptNoConnectionFromElement();
        } else {
            sendRequest();
        }
    }

    private void sendRequest() {
        // Closes the keyboard before the request goes out.
        mParentView.getPluginInnerView().clearAllFocus();

        mFeedbackCall = new RemoteApiManager().sendFeedBack(mFeedbackPluginData.getID(), mFeedbackPluginData.getLink(), getParamsString());
        mFeedbackCall.enqueue(feedbackCallback);
    }

    /**
     * Joins six values with commas: plugin id, stored target email, magazine id, then the typed
     * name, email and feedback; missing data falls back to "" or 0, e.g. id p1, no stored email,
     * magID 7, name Ann, email e, text Hi gives p1,,7,Ann,e,Hi.
     */
    private String getParamsString() {
        String pid = "";
        String email = "";
        int magID = 0;
        String inputName = "";
        String inputEmail = "";
        String inputFeedback = "";

        if (mNameEditText.getText() != null) {
            inputName = mNameEditText.getText().toString();
        }

        if (mEmailEditText.getText() != null) {
            inputEmail = mEmailEditText.getText().toString();
        }

        if (mFeedbackEditText.getText() != null) {
            inputFeedback = mFeedbackEditText.getText().toString();
        }

        if (mFeedbackPluginData != null) {
            if (mFeedbackPluginData.getPluginId() != null) {
                pid = mFeedbackPluginData.getPluginId();
            }

            if (mFeedbackPluginData.getPluginDataObj() != null) {
                if (mFeedbackPluginData.getPluginDataObj().email != null) {
                    email = mFeedbackPluginData.getPluginDataObj().email;
                }

                if (mFeedbackPluginData.getPluginDataObj().magInfo != null) {
                    magID = mFeedbackPluginData.getPluginDataObj().magInfo.magID;
                }
            }
        }

        return String.format("%s,%s,%s,%s,%s,%s", pid, email, magID, inputName, inputEmail, inputFeedback);
    }

    private Callback<PluginRequestResult> feedbackCallback = new Callback<PluginRequestResult>() {
        @Override
        public void onResponse(Call<PluginRequestResult> call, Response<PluginRequestResult> response) {
            // A null response, a missing body or an unsuccessful result all get the same
            // no-connection prompt, and the typed text is kept.
            if (response == null || response.body() == null || !response.body().isSuccess()) {
                mSizeDetailBox.getDesignElementCallback().promptNoConnectionFromElement();
                return;
            }

            // Passing 0 as the title makes showMessageDialog use an empty title.
            showMessageDialog(0, R.string.plugin_feedback_success, 0);

            if (mFeedbackEditText != null) {
                // Stored text and fields are cleared only after a successful send, so a failed
                // attempt can be retried without retyping.
                mFeedbackPluginData.clearInfo();

                mNameEditText.setText(null);
                mEmailEditText.setText(null);
                mFeedbackEditText.setText(null);
            }
        }

        @Override
        public void onFailure(Call<PluginRequestResult> call, Throwable t) {
            // A call cancelled on destroy is dropped without a prompt.
            if (!call.isCanceled()) {
                mSizeDetailBox.getDesignElementCallback().promptNoConnectionFromElement();
            }
        }
    };

    @Override
    public void onDestroy() {
        // Drops the saved draft so it is not restored into a new element, and any pending send.
        mFeedbackPluginData.clearInfo();
        // Null when no send was ever started.
        if (mFeedbackCall != null) {
            mFeedbackCall.cancel();
        }
    }

    /**
     * A title of 0 means no title; description must be a real string resource. The dialog is shown
     * through the page's fragment manager, reached via the element callback.
     */
    private void showMessageDialog(int dialogType, @StringRes int description, @StringRes int title) {
        final MessageDialogFragment messageDialogFragment = new MessageDialogFragment();
        messageDialogFragment.setDialogType(dialogType)
                .setTitle(title != 0 ? getContext().getString(title) : "")
                .setDescription(getContext().getString(description))
                .showDialog(mSizeDetailBox.getDesignElementCallback().getPageFragmentManager());
    }
}
