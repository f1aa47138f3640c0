/*
 * Runs a subscribe form as a resizable page element. init builds the form view from the plugin's
 * colors and hooks its button: a valid email is sent through sendSubscribeRequest, while an empty
 * or invalid one opens a warning dialog. The request is a Retrofit call kept in mSubscribeCall and
 * answered by subscribeCallback. On success the callback clears the field and shows a toast;
 * otherwise it asks the page to show a no-connection prompt. Hiding or destroying the element
 * cancels the stored call, and destroying also drops the view and the callback.
 */
package com.jaltetix.designElements.plugins.subscribe;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.widget.Toast;

import com.jaltetix.R;
import com.jaltetix.data.magazinedata.activedata.plugins.PluginRequestResult;
import com.jaltetix.data.magazinedata.activedata.plugins.SubscribeFormData;
import com.jaltetix.data.magazinedata.activedata.plugins.SubscribeFormDataObj;
import com.jaltetix.designElements.MediaElement;
import com.jaltetix.designElements.ResizableElement;
import com.jaltetix.fragment.dialog.MessageDialogFragment;
import com.jaltetix.manager.apiconnectionmanager.RemoteApiManager;
import com.jaltetix.utils.LogUtils;
import com.jaltetix.utils.ValidationUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class SubscribePlugin extends ResizableElement {

    private SubscribeFormData mSubscribePluginData;
    private SubscribePluginView mSubscribePluginView;
    private Call<PluginRequestResult> mSubscribeCall;

    private Callback<PluginRequestResult> subscribeCallback = new Callback<PluginRequestResult>() {
        @Override
        public void onResponse(Call<PluginRequestResult> call, Response<PluginRequestResult> response) {
            // Any reply without a body, or with isSuccess false, is treated like a lost
            // connection. This includes an error response from the server.
            if (response != null && response.body() != null && response.body().isSuccess()) {
                // The view is null after onDestroy, so a late reply skips clearing the field.
                if (mSubscribePluginView != null) {
                    mSubscribePluginView.clearEmailTextField();
                    mSubscribePluginView.clearFocus();
                }
                Toast.makeText(getContext(), getContext().getString(R.string.plugin_subscribe_success), Toast.LENGTH_SHORT).show();
            } else {
                LogUtils.e("Error Subscribe Plugin Response: got empty data");
                mSizeDetailBox.getDesignElementCallback().promptNoConnectionFromElement();
            }
        }

        @Override
        public void onFailure(Call<PluginRequestResult> call, Throwable t) {
            LogUtils.e("Error Subscribe Plugin Response: " + t.getMessage());
            // A call cancelled on hide or destroy is dropped without a prompt.
            if (!call.isCanceled()) {
                mSizeDetailBox.getDesignElementCallback().promptNoConnectionFromElement();
            }
        }
    };

    public SubscribePlugin(Context context) throws Exception {
        super(context);
        // Always throws after super has run, so only the three-argument constructor produces a
        // usable element.
        throw new Exception("Must be called SubscribePlugin another constructor with additional parameters");
    }

    public SubscribePlugin(@NonNull Context context, @NonNull SubscribeFormData activeData, @NonNull MediaElement.SizeDetailBox sizeDetailBox) {
        super(context, activeData, sizeDetailBox);

        mSubscribePluginData = activeData;
        // init reads mSubscribePluginData, so that field is stored first.
        init(context);
    }

    @Override
    protected void onChangeElementVisibilityState(boolean fromIsVisible, boolean toIsVisible) {
        /*cancel pending request when element becomes hidden*/
        if (!toIsVisible) {
            if (mSubscribeCall != null) {
                mSubscribeCall.cancel();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mSubscribePluginView != null) {
            mSubscribePluginView.onDestroy();
            mSubscribePluginView = null;
        }

        // With the callback gone, sendSubscribeRequest still builds a call but no longer enqueues
        // it.
        subscribeCallback = null;

        /*cancel call*/
        if (mSubscribeCall != null) {
            mSubscribeCall.cancel();
        }
    }

    private void init(@NonNull Context context) {
        SubscribeFormDataObj pluginDataObj = mSubscribePluginData.getPluginDataObj();

        int buttonTextColor = resolveColor(pluginDataObj.buttonTextColor);
        int textColor = resolveColor(pluginDataObj.textColor);
        int buttonColor = resolveColor(pluginDataObj.buttonColor);
        int borderColor = resolveColor(pluginDataObj.borderColor);

        mSubscribePluginView = new SubscribePluginView(context, borderColor, textColor, buttonColor, buttonTextColor);
        addView(mSubscribePluginView);

        mSubscribePluginView.setSubscribeButtonClickListener(v -> {
            String email = mSubscribePluginView.getEmailText();
            // Checked in this order: a valid address is sent, empty text gets the required-email
            // warning, and anything else gets the invalid-email warning.
            if (ValidationUtils.isValidEmail(email)) {
                sendSubscribeRequest(email);
            } else if (TextUtils.isEmpty(email)) {
                showMessageDialog(MessageDialogFragment.TYPE_INFO, R.string.required_message_email, R.string.warning);
            } else {
                showMessageDialog(MessageDialogFragment.TYPE_INFO, R.string.invalid_message_email, R.string.warning);
            }
        });
    }

    private void sendSubscribeRequest(@NonNull String email) {
        String PID = "";
        String id = "";
        String link = "";
        int magId = 0;
        String ownerEmail = "";
        // Each missing field falls back to an empty string or 0 rather than failing.
        if (mSubscribePluginData != null) {
            if (mSubscribePluginData.getPluginId() != null) {
                PID = mSubscribePluginData.getPluginId();
            }
            if (mSubscribePluginData.getPluginDataObj() != null) {
                if (mSubscribePluginData.getPluginDataObj().magInfo != null) {
                    magId = mSubscribePluginData.getPluginDataObj().magInfo.magID;
                }
                if (mSubscribePluginData.getPluginDataObj().email != null) {
                    ownerEmail = mSubscribePluginData.getPluginDataObj().email;
                }
            }
            if (mSubscribePluginData.getID() != null) {
                id = mSubscribePluginData.getID();
            }
            if (mSubscribePluginData.getLink() != null) {
                link = mSubscribePluginData.getLink();
            }
        }

        // Fields are joined with a comma and space in the order PID, magId, entered email, owner
        // email. If only the entered email is known, the string is an empty PID, then 0, then the
        // email, then an empty owner email.
        String paramData = String.format("%s, %s, %s, %s", PID, magId, email, ownerEmail);
        // Each send replaces the stored call, so only the latest one is cancelled on hide or
        // destroy.
        mSubscribeCall = new RemoteApiManager().sendSubscribe(id, link, paramData);
        if (subscribeCallback != null) {
            mSubscribeCall.enqueue(subscribeCallback);
        }
    }

    private void showMessageDialog(int dialogType, @StringRes int description, @StringRes int title) {
        new MessageDialogFragment()
                .setDialogType(dialogType)
                .setTitle(title != 0 ? getContext().getString(title) : "")
                .setDescription(getContext().getString(description))
                .showDialog(mSizeDetailBox.getDesignElementCallback().getPageFragmentManager());
    }
}
