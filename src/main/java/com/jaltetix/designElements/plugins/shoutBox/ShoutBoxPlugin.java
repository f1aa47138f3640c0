/*
 * Shows a shout box of messages inside a page element and keeps it in step with a remote service
 * while the element is visible. When the element becomes visible, it waits for a pending comment,
 * resends a failed one, or starts polling. Each poll result reposts mRunnable after
 * CALL_DELAYED_MILLI, so polls run one after another until the element is hidden or detached.
 * Tapping the button opens LeaveCommentActivity and stops polling; a message later added to the
 * shared list is sent, and the send result replaces the shown list and resumes polling. clear()
 * removes the list listener, every pending post and both kinds of call.
 */
package com.jaltetix.designElements.plugins.shoutBox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;

import com.jaltetix.data.magazinedata.activedata.plugins.PluginRequestResult;
import com.jaltetix.data.magazinedata.activedata.plugins.ShoutBoxData;
import com.jaltetix.data.magazinedata.activedata.plugins.ShoutBoxDataObj;
import com.jaltetix.data.magazinedata.activedata.plugins.ShoutBoxMsg;
import com.jaltetix.designElements.MediaElement;
import com.jaltetix.designElements.ResizableElement;
import com.jaltetix.manager.apiconnectionmanager.RemoteApiManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class ShoutBoxPlugin extends ResizableElement {

    static final String TAG = ShoutBoxPlugin.class.getSimpleName();

    private ShoutBoxData mShoutBoxData;
    /**
     * True between becoming visible and becoming hidden; the callbacks repost mRunnable only while
     * it is true, which is what ends the polling chain.
     */
    private boolean mStateIsActive;
    /**
     * Intercept this list for know when added new msg
     */
    private ObservableList<ShoutBoxMsg> mShoutBoxMsgs;
    private ShoutBoxView mShoutBoxView;
    /**
     * Delay from one poll's result to the start of the next, so polls are spaced by 5000 ms plus
     * the request time rather than run at a fixed rate.
     */
    private final long CALL_DELAYED_MILLI = 5000;
    private Handler mHandler = new Handler();
    /**
     * Latest poll call, kept so leaveComment and clear can cancel it while it is in flight.
     */
    WeakReference<Call<PluginRequestResult>> mCallWeakReference;
    private Callback<PluginRequestResult> shoutBoxLastCommentsCallback;
    private Callback<PluginRequestResult> sendCommentCallback;
    /**
     * Latest send call, which clear cancels.
     */
    private Call<PluginRequestResult> mLeaveCommentCall;

    /**
     * Posted to mHandler to start the next poll; removing it drops a poll that is queued but not
     * yet started.
     */
    private Runnable mRunnable = () -> startCallForGetLastComments();

    /**
     * Creates only the two callbacks; unlike the three-argument constructor it sets no data,
     * message list or view.
     */
    public ShoutBoxPlugin(Context context) {
        super(context);

        shoutBoxLastCommentsCallback = new Callback<PluginRequestResult>() {
            @Override
            public void onResponse(Call<PluginRequestResult> call, Response<PluginRequestResult> response) {

                if (mStateIsActive) {
                    if (response != null && response.body() != null && response.body().isSuccess()) {
                        List<ShoutBoxMsg> shoutBoxMsgs = getMsgList(response.body().data);
                        handleMsgList(shoutBoxMsgs);
                        // Both branches repost, so an unsuccessful body still keeps polling; once
                        // the element is inactive nothing reposts and the chain stops.
                        mHandler.postDelayed(mRunnable, CALL_DELAYED_MILLI);
                    } else {
                        mHandler.postDelayed(mRunnable, CALL_DELAYED_MILLI);
                    }
                }
            }

            @Override
            public void onFailure(Call<PluginRequestResult> call, Throwable t) {
                if (mStateIsActive) {
                    mHandler.postDelayed(mRunnable, CALL_DELAYED_MILLI);
                }
            }
        };

        sendCommentCallback = new Callback<PluginRequestResult>() {
            @Override
            public void onResponse(Call<PluginRequestResult> call, Response<PluginRequestResult> response) {
                // A successful send shows the returned list; either way polling goes on.
                if (response != null && response.body() != null && response.body().isSuccess()) {
                    List<ShoutBoxMsg> shoutBoxMsgs = getMsgList(response.body().data);
                    handleMsgList(shoutBoxMsgs);
                } else {
                    // An unsuccessful body is reported to the user the same way as a failed
                    // request.
                    mSizeDetailBox.getDesignElementCallback().promptNoConnectionFromElement();
                }
                if (mStateIsActive) mHandler.postDelayed(mRunnable, CALL_DELAYED_MILLI);
            }

            @Override
            public void onFailure(Call<PluginRequestResult> call, Throwable t) {
                mSizeDetailBox.getDesignElementCallback().promptNoConnectionFromElement();
                if (mStateIsActive) mHandler.postDelayed(mRunnable, CALL_DELAYED_MILLI);
            }
        };
    }

    public ShoutBoxPlugin(@NonNull Context context, @NonNull ShoutBoxData shoutBoxData,
                          @NonNull MediaElement.SizeDetailBox sizeDetailBox) {

        super(context, shoutBoxData, sizeDetailBox);

        shoutBoxLastCommentsCallback = new Callback<PluginRequestResult>() {
            @Override
            public void onResponse(Call<PluginRequestResult> call, Response<PluginRequestResult> response) {

                if (mStateIsActive) {
                    if (response != null && response.body() != null && response.body().isSuccess()) {
                        List<ShoutBoxMsg> shoutBoxMsgs = getMsgList(response.body().data);
                        handleMsgList(shoutBoxMsgs);
                        mHandler.postDelayed(mRunnable, CALL_DELAYED_MILLI);
                    } else {
                        mHandler.postDelayed(mRunnable, CALL_DELAYED_MILLI);
                    }
                }
            }

            @Override
            public void onFailure(Call<PluginRequestResult> call, Throwable t) {
                // A poll cancelled by the comment screen leaves the next one to its result.
                if (mStateIsActive && !call.isCanceled()) {
                    mHandler.postDelayed(mRunnable, CALL_DELAYED_MILLI);
                }
            }
        };

        sendCommentCallback = new Callback<PluginRequestResult>() {
            @Override
            public void onResponse(Call<PluginRequestResult> call, Response<PluginRequestResult> response) {
                if (response != null && response.body() != null && response.body().isSuccess()) {
                    List<ShoutBoxMsg> shoutBoxMsgs = getMsgList(response.body().data);
                    handleMsgList(shoutBoxMsgs);
                } else {
                    mSizeDetailBox.getDesignElementCallback().promptNoConnectionFromElement();
                }
                if (mStateIsActive) mHandler.postDelayed(mRunnable, CALL_DELAYED_MILLI);
            }

            @Override
            public void onFailure(Call<PluginRequestResult> call, Throwable t) {
                // A send cancelled on hide is not a lost connection.
                if (!call.isCanceled()) {
                    mSizeDetailBox.getDesignElementCallback().promptNoConnectionFromElement();
                }
                if (mStateIsActive) mHandler.postDelayed(mRunnable, CALL_DELAYED_MILLI);
            }
        };

        mShoutBoxData = shoutBoxData;

        // Held by reference and used for the view, for resends and for the change listener.
        mShoutBoxMsgs = mShoutBoxData.getShoutBoxMsgsList();

        ShoutBoxDataObj shoutBoxDataObj = mShoutBoxData.getPluginDataObj();

        // The view takes its four colors from the data object through resolveColor and is then
        // bound to the message list.
        mShoutBoxView = new ShoutBoxView(context)
                .setBorderColor(resolveColor(shoutBoxDataObj.borderColor))
                .setTextColor(resolveColor(shoutBoxDataObj.labelColor))
                .setButtonColor(resolveColor(shoutBoxDataObj.buttonColor))
                .setButtonTextColor(resolveColor(shoutBoxDataObj.buttonTextColor))
                .initialize(mShoutBoxMsgs);

        addView(mShoutBoxView);
        mShoutBoxView.getButton().setOnClickListener(view -> {
            leaveComment();
        });

        setTouchEventForHandleMultiGestureTaps(mShoutBoxView.getButton());
        setTouchEventForHandleMultiGestureTaps(mShoutBoxView.getRecyclerView());

        // Shows the end of the stored messages before any poll has returned.
        mShoutBoxView.scrollBottom();

        // Detaching also calls clear, so removal from the window stops polling and cancels calls
        // even without a visibility change.
        addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {

            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                clear();
            }
        });
    }

    @Override
    protected boolean isDrawArea(Rect visibleAreaRect, Rect currentElement) {
        // Any overlap counts, even a partial one; an element spanning x 0..100 and a visible area
        // spanning x 100..200 only share an edge, so intersects returns false.
        return currentElement.intersects(visibleAreaRect.left, visibleAreaRect.top, visibleAreaRect.right, visibleAreaRect.bottom);
    }

    @Override
    protected void onChangeElementVisibilityState(boolean fromIsVisible, boolean toIsVisible) {

        if (toIsVisible) {

            mStateIsActive = true;

            // A comment screen still open from an earlier tap keeps polling off; the listener
            // waits for its message or its cancel.
            if (mShoutBoxData.isLeaveCommentInProgress()) {
                registerDataChangedListener();
            } else {
                // Otherwise a message marked as failed is sent before anything else, and the send
                // callback restarts polling afterwards.
                if (mShoutBoxMsgs.isExistErrorExecute()) {
                    // Resend a message whose earlier sending failed
                    ShoutBoxMsg msg = mShoutBoxMsgs.getErrorMsgForExecute();
                    mShoutBoxMsgs.markErrorMsgToResolve();
                    sendLeaveComment(msg);
                } else {
                    startCallForGetLastComments();
                }
            }

        } else {
            // Set before clear so that the callbacks of the calls clear cancels do not repost.
            mStateIsActive = false;
            clear();
        }
    }

    private void registerDataChangedListener() {
        // A new message added to the list is sent, and a cancel resumes polling.
        mShoutBoxMsgs.setDataChangedListener(new ObservableArrayList.DataChangedListenerImpl<ShoutBoxMsg>() {
            @Override
            public void onNewMsg(ShoutBoxMsg msg) {
                sendLeaveComment(msg);
            }

            @Override
            public void onCancel() {
                startCallForGetLastComments();
            }
        });
    }

    void startCallForGetLastComments() {
        // Always 0, so every poll asks from the start.
        int offset = 0;
        Call<PluginRequestResult> call = new RemoteApiManager().getShoutboxLastComments(mShoutBoxData.getID(),
                mShoutBoxData.getLink(), getLastCommentsParamsString(offset));

        if (shoutBoxLastCommentsCallback != null) {
            call.enqueue(shoutBoxLastCommentsCallback);
        }
        // Stored after enqueue so that a later cancel reaches the running call.
        mCallWeakReference = new WeakReference<>(call);
    }

    private String getLastCommentsParamsString(int offset) {
        String pid = "";

        if (mShoutBoxData != null && mShoutBoxData.getPluginId() != null) {
            pid = mShoutBoxData.getPluginId();
        }

        // A plugin id of "12" gives "12,0"; with no plugin id the string is ",0".
        return String.format("%s,%s", pid, offset);
    }

    /**
     * The list and view are replaced only when the new list is non-empty and differs from the
     * current one. An equal list is not applied.
     */
    private void handleMsgList(List<ShoutBoxMsg> shoutBoxMsgs) {
        if (!shoutBoxMsgs.isEmpty() && !shoutBoxMsgs.equals(mShoutBoxMsgs)) {
            // Refilled in place rather than reassigned, so the object handed to the view's
            // initialize keeps holding the current messages.
            mShoutBoxMsgs.clear();
            mShoutBoxMsgs.addAll(shoutBoxMsgs);
            mShoutBoxView.getRecyclerViewAdapter().notifyDataSetChanged();
            mShoutBoxView.scrollBottom();
        }
    }

    /**
     * The result goes to the parent activity's onActivityResult, not to this view. The in-progress
     * flag lets onChangeElementVisibilityState wait for the result instead of polling, and polling
     * stops here until the result or the cancel starts it again.
     */
    private void leaveComment() {
        Activity activity = mSizeDetailBox.getDesignElementCallback().getParentActivity();
        Intent leaveCommentIntent = new Intent(getContext(), LeaveCommentActivity.class);
        leaveCommentIntent.putExtra(LeaveCommentActivity.KEY_NICKNAME, mShoutBoxData.getCurrentUserName());
        leaveCommentIntent.putExtra(LeaveCommentActivity.KEY_PAGE_NUM, mShoutBoxData.getPageNumber());
        leaveCommentIntent.putExtra(LeaveCommentActivity.KEY_POSITION_IN_LIST, mShoutBoxData.getPositionInList());
        activity.startActivityForResult(leaveCommentIntent, 9878);
        mShoutBoxData.setLeaveCommentInProgress(true);
        // Dropping the queued runnable and cancelling the running poll together keep either from
        // starting another poll while the comment screen is open.
        mHandler.removeCallbacks(mRunnable);
        Call<PluginRequestResult> call = mCallWeakReference != null ? mCallWeakReference.get() : null;
        if (call != null) call.cancel();
        registerDataChangedListener();
    }

    private void sendLeaveComment(ShoutBoxMsg msg) {
        // Storing the name makes the next comment screen open with it under KEY_NICKNAME.
        mShoutBoxData.setCurrentUserName(msg.getUserName());
        mLeaveCommentCall = new RemoteApiManager().sendShoutboxComment(mShoutBoxData.getID(),
                mShoutBoxData.getLink(), getSendCommentParamsString(msg));

        // The callback resumes polling when the result arrives, provided the element is still
        // active.
        mLeaveCommentCall.enqueue(sendCommentCallback);
    }

    private String getSendCommentParamsString(ShoutBoxMsg msg) {
        String userName = "";
        String message = "";
        String pid = "";

        if (mShoutBoxData != null && mShoutBoxData.getPluginId() != null) {
            pid = mShoutBoxData.getPluginId();
        }

        if (msg != null) {
            if (msg.getUserName() != null) {
                userName = msg.getUserName();
            }
            if (msg.getMessage() != null) {
                message = msg.getMessage();
            }
        }

        // A plugin id "12", user "ann" and message "hi" give "12,ann,hi,0".
        return String.format("%s,%s,%s,0", pid, userName, message);
    }

    /**
     * Each line of data becomes one message. The text up to and including the first ':' is the
     * user name, and the rest becomes the message with one leading space. "user: hello" gives
     * "user:" and " hello". A line without ':' gives an empty name and the whole line as the
     * message. Empty lines (no comments yet) give none.
     */
    private List<ShoutBoxMsg> getMsgList(String data) {

        List<ShoutBoxMsg> shoutBoxMsgs = new ArrayList<>();
        // A trailing '\r' from a "\r\n" line end is removed by the trims below.
        String[] splitData = data.split("\n");

        for (String msg : splitData) {
            if (msg.isEmpty()) continue;
            int splitIndex = msg.indexOf(":");
            String userName = msg.substring(0, splitIndex + 1).trim();
            String userMsg = " " + msg.substring(splitIndex + 1, msg.length()).trim();

            shoutBoxMsgs.add(new ShoutBoxMsg(userName, userMsg));
        }

        return shoutBoxMsgs;
    }

    private void clear() {
        // The listener goes first, so no message added after hiding is sent.
        mShoutBoxMsgs.setDataChangedListener(null);
        // The null token removes everything posted to this handler, which here is only mRunnable.
        mHandler.removeCallbacksAndMessages(null);

        if (mCallWeakReference != null) {
            Call<PluginRequestResult> call = mCallWeakReference.get();
            if (call != null) {
                call.cancel();
            }
        }

        if (mLeaveCommentCall != null) {
            mLeaveCommentCall.cancel();
        }
    }

}
