/*
 * Abstract base for the comment form. initialize inflates leave_comment_layout into this frame,
 * looks up the toolbar, both edit fields, the scroll view and the submit button, and chooses which
 * field gets focus. Both fields report the keyboard back key here, which hides the keyboard and
 * clears focus. Subclasses extend initialize and may override setBlurImage, which does nothing
 * here.
 */
package com.jaltetix.designElements.plugins.shoutBox;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.jaltetix.R;
import com.jaltetix.customview.CustomEditText;
import com.jaltetix.interfaces.EditTextBackPressedListener;
import com.jaltetix.utils.KeyboardUtils;
import com.jaltetix.utils.metrics.DeviceMetricsUtils;

abstract class LeaveCommentView extends FrameLayout implements EditTextBackPressedListener {

    /**
     * Direction arguments for canScrollVertically: -1 asks whether a view can scroll toward its
     * top, 1 toward its bottom.
     */
    protected final int TO_UP = -1;
    protected final int TO_DOWN = 1;

    protected Toolbar mToolBar;
    protected CustomEditText mNickNameEditText;
    protected CustomEditText mMessageEditText;
    protected ScrollView mScrollView;
    protected Button mSubmitButton;
    protected LinearLayout mHolder;
    protected int mActionBarHeight;

    LeaveCommentView(@NonNull Context context) {
        super(context);
    }

    /**
     * Must run before the getters or fields are used, since they stay null until then. It returns
     * this so a caller can build and set up the view in one expression.
     */
    protected LeaveCommentView initialize(String nickNameText) {
        mActionBarHeight = DeviceMetricsUtils.getActionBarHeight();
        mHolder = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.leave_comment_layout, null);
        addView(mHolder);
        mNickNameEditText = findViewById(R.id.nickname_editText);
        mMessageEditText = findViewById(R.id.message_editText);
        mSubmitButton = findViewById(R.id.btn_submit);
        mToolBar = findViewById(R.id.toolbar);
        mScrollView = findViewById(R.id.leave_scrollview);

        mToolBar.setNavigationIcon(R.drawable.ic_dialog_close_black);

        mNickNameEditText.setBackListener(this);
        mMessageEditText.setBackListener(this);

        // A supplied nickname fills its field and sends focus to the message field. With a null or
        // empty nickname, the nickname field gets focus.
        if (!TextUtils.isEmpty(nickNameText)) {
            mNickNameEditText.setText(nickNameText);
            mMessageEditText.requestFocus();
        } else
            mNickNameEditText.requestFocus();

        return this;
    }

    @Override
    public void onImeBack() {
        // Both fields lose focus so neither keeps the cursor once the keyboard is gone.
        KeyboardUtils.closeKeyBoard(LeaveCommentView.this.getContext(), mNickNameEditText);
        mNickNameEditText.clearFocus();
        mMessageEditText.clearFocus();
    }

    Toolbar getToolBar() {
        return mToolBar;
    }

    Button getSubmitButton() {
        return mSubmitButton;
    }

    void setBlurImage(Bitmap blurImage){

    }
}
