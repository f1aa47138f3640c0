/*
 * Shows a form for a nickname and a message, then returns what the user typed to the calling
 * screen as a ShoutBoxMsg. onCreate picks a phone or tablet LeaveCommentView and wires the close
 * button and back press to finish without data. It wires the submit button to submitAction, which
 * checks both fields before executeFinishAction puts the trimmed text into the result. On tablets
 * the activity also exchanges events over RxBus to get a screenshot to blur behind the form, and
 * drops those registrations in onDestroy.
 */
package com.jaltetix.designElements.plugins.shoutBox;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.EditText;

import com.jaltetix.R;
import com.jaltetix.blurry.Blurry;
import com.jaltetix.data.magazinedata.activedata.plugins.ShoutBoxMsg;
import com.jaltetix.fragment.dialog.MessageDialogFragment;
import com.jaltetix.rx.RxBus;
import com.jaltetix.rx.RxEventsBox;
import com.jaltetix.utils.DeviceUtils;
import com.jaltetix.utils.KeyboardUtils;
import com.jaltetix.utils.metrics.DeviceMetricsUtils;

public final class LeaveCommentActivity extends AppCompatActivity {

    public static final String KEY_NICKNAME = "NICKNAME";
    public static final String KEY_RESULT = "RESULT";
    public static final String KEY_PAGE_NUM = "page_num";
    public static final String KEY_POSITION_IN_LIST = "pos_list";

    private LeaveCommentView mLeaveCommentView;
    private EditText mNickNameEditText;
    private EditText mMessageEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On phones the screen is locked to portrait. If the device is still landscape here,
        // onCreate returns before any view, listener or field is set up.
        if (DeviceMetricsUtils.isPhone()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            if (DeviceUtils.isLandscape(this)) return;

            mLeaveCommentView = new PhoneFrameView(this).initialize(getIntent().getStringExtra(KEY_NICKNAME));

        } else {

            mLeaveCommentView = new TabletFrameView(this).initialize(getIntent().getStringExtra(KEY_NICKNAME));

            // When a tablet instance is restored, the keyboard keeps its current state and the
            // window resizes around it.
            if (savedInstanceState != null) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED |
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }

            // Only tablets subscribe for the blurred background; the phone path never calls this.
            initDrawViewEvent();
        }

        setContentView(mLeaveCommentView);

        mLeaveCommentView.getToolBar().setNavigationOnClickListener(v -> executeFinishAction(false));

        mLeaveCommentView.getSubmitButton().setOnClickListener(v -> submitAction());

        // Read only after initialize, because the view sets these fields there.
        mNickNameEditText = mLeaveCommentView.mNickNameEditText;
        mMessageEditText = mLeaveCommentView.mMessageEditText;
    }

    /**
     * Subscribes to PostUpdateEvent, whose getter supplies a screenshot. Then it posts a
     * ReceiverEvent that carries setBlurBackground as a callback, so a subscriber can return a
     * bitmap directly.
     */
    private void initDrawViewEvent(){
        RxBus.getDefault().register(RxEventsBox.PostUpdateEvent.class,
                event -> setBlurBackground(event.mGetter.getScreenShot()));
        RxBus.getDefault().post(new RxEventsBox.ReceiverEvent(this::setBlurBackground));
    }

    @Override
    protected void onDestroy() {
        // Releases the RxBus registrations tied to this activity, including the one made in
        // initDrawViewEvent.
        RxBus.getDefault().unRegisterAll(this);
        super.onDestroy();
    }

    /**
     * Blurs the bitmap with radius 25 and sampling 1, tinted with blur_transparent. The base
     * LeaveCommentView ignores the result unless a subclass overrides setBlurImage.
     */
    public void setBlurBackground(Bitmap blurBackground){
        Bitmap blurImage = Blurry.with(this)
                .radius(25)
                .sampling(1)
                .color(getResources().getColor(R.color.blur_transparent))
                .capture(blurBackground)
                .get();
        mLeaveCommentView.setBlurImage(blurImage);
    }

    private void submitAction() {
        // The nickname is checked first and both checks trim. A nickname of "  " shows the
        // nickname prompt and the activity stays open.
        if (TextUtils.isEmpty(mNickNameEditText.getText().toString().trim()))
            showMessageDialog(MessageDialogFragment.TYPE_PROMPT,
                    R.string.plugin_shoutbox_required_message_nickname, R.string.plugin_shoutbox_required_message_nickname_title);
        else if (TextUtils.isEmpty(mMessageEditText.getText().toString().trim()))
            showMessageDialog(MessageDialogFragment.TYPE_PROMPT,
                    R.string.plugin_shoutbox_required_message_message, R.string.plugin_shoutbox_required_message_message_title);
        else {
            executeFinishAction(true);
        }
    }

    @Override
    public void onBackPressed() {
        executeFinishAction(false);
    }

    /**
     * Cancel and submit both report RESULT_OK, so the caller can tell them apart only by the
     * KEY_RESULT extra. The result intent is the launching intent, so any extras it carried are
     * returned with it.
     */
    private void executeFinishAction(boolean isResultOk) {

        Intent returnIntent = getIntent();

        if (isResultOk) {
            ShoutBoxMsg msg = new ShoutBoxMsg(mNickNameEditText.getText().toString().trim(),
                    mMessageEditText.getText().toString().trim());

            returnIntent.putExtra(KEY_RESULT, msg);
        }

        setResult(Activity.RESULT_OK, returnIntent);

        KeyboardUtils.closeKeyBoard(LeaveCommentActivity.this, mNickNameEditText);

        // finish is posted instead of called directly, so it runs on a later pass of the main
        // thread, after the keyboard close call.
        mNickNameEditText.post(LeaveCommentActivity.this::finish);
    }

    /**
     * A title of 0 gives an empty title, but the description must be a real string resource.
     */
    private void showMessageDialog(int dialogType, @StringRes int description, @StringRes int title) {

        new MessageDialogFragment()
                .setDialogType(dialogType)
                .setTitle(title != 0 ? getString(title) : "")
                .setDescription(getString(description))
                .showDialog(getSupportFragmentManager());
    }
}
