/*
 * Embeds a phone-number field and a submit button that ask for a callback. On click the entered
 * number is checked: empty text shows a "required" dialog, non-digit text shows an "invalid"
 * dialog, and digits-only text is sent. Sending builds a comma-joined payload from the plugin id,
 * magazine id, number and owner email, then enqueues a Retrofit call. The shared response handler
 * clears the field and shows a toast on success, or prompts a no-connection message otherwise.
 * onDestroy tears down the view and cancels the pending call.
 */
package com.jaltetix.designElements.plugins.callback;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.jaltetix.R;
import com.jaltetix.data.magazinedata.activedata.plugins.CallBackData;
import com.jaltetix.data.magazinedata.activedata.plugins.CallBackDataObj;
import com.jaltetix.data.magazinedata.activedata.plugins.PluginRequestResult;
import com.jaltetix.designElements.MediaElement;
import com.jaltetix.designElements.ResizableElement;
import com.jaltetix.fragment.dialog.MessageDialogFragment;
import com.jaltetix.manager.apiconnectionmanager.RemoteApiManager;
import com.jaltetix.utils.LogUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CallBackPlugin extends ResizableElement {

    /**
     * Holds the most recently enqueued request so that onDestroy can cancel it. Each send
     * overwrites it, so only the latest request is ever cancelled.
     */
    private Call<PluginRequestResult> mCallbackCall;

    private Callback<PluginRequestResult> callbackCallback = new Callback<PluginRequestResult>() {
        @Override
        public void onResponse(Call<PluginRequestResult> call, Response<PluginRequestResult> response) {
            // Success needs a non-null body whose isSuccess is true. An empty body or a
            // server-reported failure gets the same no-connection prompt as a network error.
            if (response == null || response.body() == null || !response.body().isSuccess()) {
                LogUtils.e("Error Subscribe Plugin Response: got empty data");
                mSizeDetailBox.getDesignElementCallback().promptNoConnectionFromElement();
            } else {
                // onDestroy nulls the view, so this check covers a response that arrives after
                // teardown.
                if (callbackPluginView != null) {
                    callbackPluginView.clearNumberTextField();
                    callbackPluginView.clearFocus();
                }
                Toast.makeText(getContext(), getContext().getString(R.string.plugin_callback_success), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFailure(Call<PluginRequestResult> call, Throwable t) {
            LogUtils.e("Error Subscribe Plugin Response: " + t.getMessage());
            // A call cancelled on destroy is dropped without a prompt.
            if (!call.isCanceled()) {
                mSizeDetailBox.getDesignElementCallback().promptNoConnectionFromElement();
            }
        }
    };

    private CallbackPluginView callbackPluginView;
    private CallBackData callBackData;

    public CallBackPlugin(Context context) {
        super(context);
    }

    public CallBackPlugin(@NonNull Context context,
                          @NonNull CallBackData activeData,
                          @NonNull MediaElement.SizeDetailBox sizeDetailBox) {
        super(context, activeData, sizeDetailBox);
        callBackData = activeData;
        init(context);
    }


    @Override
    protected void onChangeElementVisibilityState(boolean wasVisible, boolean isVisible) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (callbackPluginView != null) {
            callbackPluginView.onDestroy();
            callbackPluginView = null;
        }
        // Retrofit reports the cancelled call through onFailure, where isCanceled suppresses the
        // prompt.
        if (mCallbackCall != null) {
            mCallbackCall.cancel();
        }
    }

    private void init(Context context) {
        // The plugin data object is assumed non-null here, unlike in sendCallbackRequest, which
        // checks for null.
        CallBackDataObj callbackData = callBackData.getPluginDataObj();
        int buttonTextColor = resolveColor(callbackData.buttonTextColor);
        int textColor = resolveColor(callbackData.textColor);
        int buttonColor = resolveColor(callbackData.buttonColor);
        int borderColor = resolveColor(callbackData.borderColor);
        callbackPluginView = new CallbackPluginView(context, borderColor, textColor, buttonColor, buttonTextColor);
        addView(callbackPluginView);
        callbackPluginView.setCallbackButtonClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = callbackPluginView.getNumberText();
                // TextUtils.isDigitsOnly returns true for "", so emptiness is tested separately.
                // For example, "" gives the required-number dialog, "+123" gives the invalid
                // dialog because the phone keyboard allows '+', and "0123" is sent.
                if (!(TextUtils.isDigitsOnly(number)) || TextUtils.isEmpty(number)) {
                    if (TextUtils.isEmpty(number)) {
                        showMessageDialog(MessageDialogFragment.TYPE_INFO,
                                R.string.plugin_callback_required_message_number,
                                R.string.warning);
                    } else {
                        showMessageDialog(MessageDialogFragment.TYPE_INFO,
                                R.string.plugin_callback_invalid_message_number,
                                R.string.warning);
                    }
                } else {
                    sendCallbackRequest(number);
                }
            }
        });
    }


    private void sendCallbackRequest(String number) {
        // Missing fields fall back to an empty string or 0, so the payload always has four
        // comma-separated parts.
        String PID = "";
        int magID = 0;
        String ownerEmail = "";
        if (callBackData.getPluginId() != null) {
            PID = callBackData.getPluginId();
        }
        if (callBackData.getPluginDataObj() != null) {
            if (callBackData.getPluginDataObj().magInfo != null) {
                magID = callBackData.getPluginDataObj().magInfo.magID;
            }
            if (callBackData.getPluginDataObj().email != null) {
                ownerEmail = callBackData.getPluginDataObj().email;
            }
        }

        // With PID "p1", magID 42, number "0123" and no email, the payload is "p1,42,0123," with a
        // trailing empty field.
        String data = String.format("%s,%s,%s,%s", PID, magID, number, ownerEmail);
        // If sendCallback returns null, nothing is enqueued and the user gets no message.
        mCallbackCall = new RemoteApiManager().sendCallback(callBackData.getID(), callBackData.getLink(), data);
        if (mCallbackCall != null) {
            mCallbackCall.enqueue(callbackCallback);
        }
    }


    /**
     * A title id of 0 shows an empty title; the description id must always be a valid resource.
     */
    private void showMessageDialog(int dialogType, @StringRes int description, @StringRes int title) {
        new MessageDialogFragment()
                .setDialogType(dialogType)
                .setTitle((title != 0) ? getContext().getString(title) : "")
                .setDescription(getContext().getString(description))
                .showDialog(mSizeDetailBox.getDesignElementCallback().getPageFragmentManager());
    }


}
