/*
 * Screen where the user types a bike number by hand and then slides to unlock. It builds a
 * ManualOpenLockPresenter over itself and forwards code completion, text edits and the slide
 * gesture to it. It renders whatever mode the presenter sends through showMode and keeps that mode
 * in state, so the presenter can read it back via getMode. Callers start it for a result through
 * one of the two static helpers; the extras decide the title, the hint text and the flag passed to
 * setBleEnabled.
 */
package com.cytavel.bundlelibrary.business.scancode.manual;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cytavel.bundlelibrary.R;
import com.cytavel.bundlelibrary.business.activity.BaseBackActivity;
import com.cytavel.bundlelibrary.business.scancode.manual.presenter.ManualOpenLockContract;
import com.cytavel.bundlelibrary.business.scancode.manual.presenter.ManualOpenLockPresenter;
import com.cytavel.bundlelibrary.business.scancode.view.SlideLockView;
import com.cytavel.bundlelibrary.business.view.InputGroup;
import com.cytavel.bundlelibrary.util.DeviceUtil;

public class ManualOpenLockActivity extends BaseBackActivity implements ManualOpenLockContract.ManualOpenLockView {
    private static final String TAG = "ManualOpenLockActivity";

    /**
     * Passes a bike number that becomes the hint text. isReceiverNo is not set, so the title and
     * setBleEnabled fall back to false.
     */
    public static void startForBikeNo(Activity activity, int requestCode, String bikeNo, String apiUrl) {
        Intent intent = new Intent(activity, ManualOpenLockActivity.class);
        intent.putExtra("bikeNo", bikeNo);
        intent.putExtra("apiUrl", apiUrl);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Passes no bike number, so the generic hint is shown. isReceiverNo picks the title and is
     * passed to setBleEnabled.
     */
    public static void startForReceiver(Activity activity, boolean isReceiverNo, int requestCode, String apiUrl) {
        Intent intent = new Intent(activity, ManualOpenLockActivity.class);
        intent.putExtra("isReceiverNo", isReceiverNo);
        intent.putExtra("apiUrl", apiUrl);
        activity.startActivityForResult(intent, requestCode);
    }

    @BindView(R.id.msg_error_bike_no)
    TextView msgErrorBikeNoTV;
    @BindView(R.id.input_code_group)
    InputGroup inputGroup;
    @BindView(R.id.info_open_lock)
    TextView openLockInfoTV;
    @BindView(R.id.info_input_code)
    TextView inputCodeInfoTV;
    @BindView(R.id.slideLockView)
    SlideLockView slideLockView;
    @BindView(R.id.miss_bike_error_info_tv)
    TextView missBikeErrorTipTv;

    private ManualOpenLockContract presenter;
    /**
     * Last mode given to showMode, one of the ManualOpenLockContract STATE_ constants.
     */
    private int state;

    @Override
    protected int getLayoutId() {
        return R.layout.bl_activity_manual_open_lock;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Binding must run before any of the view fields above are touched, because they stay null
        // until then.
        setUnbinder(ButterKnife.bind(this));
        this.presenter = new ManualOpenLockPresenter(this, this);
        setPresenter(presenter);
        // apiUrl is handed over before the input listener is attached, so it is already set when
        // checkBikeNo first runs.
        String apiUrl = getIntent().getStringExtra("apiUrl");
        presenter.setApiUrl(apiUrl);
        String inputBikeNo = getIntent().getStringExtra("bikeNo");
        boolean isReceiverNo = getIntent().getBooleanExtra("isReceiverNo", false);
        setInputCodeInfo(inputBikeNo);
        setTopBarTitle(getString(isReceiverNo ? R.string.title_manual_open_title : R.string.title_manual_open_lock));
        state = ManualOpenLockContract.STATE_IDLE;
        presenter.setBleEnabled(isReceiverNo);
        inputGroup.setInputListener(new InputGroup.InputListener() {
            @Override
            public void onComplete(String code) {
                presenter.checkBikeNo(code);
            }

            @Override
            public void onTextChanged(String currentCode) {
                // Going below 10 characters returns to idle, which hides the error text and the
                // slider left by an earlier check.
                if (currentCode.length() < 10) {
                    presenter.resetState();
                }
            }
        });
        slideLockView.setLockListener(new SlideLockView.LockListener() {
            @Override
            public void onLock() {
                presenter.requestOpenLock();
            }
        });
    }


    /**
     * A null or empty hint falls back to the generic instruction; otherwise the hint is formatted
     * into info_input_code_3.
     */
    public void setInputCodeInfo(String codeHint) {
        if (!TextUtils.isEmpty(codeHint)) {
            inputCodeInfoTV.setText(getString(R.string.info_input_code_3, codeHint));
        } else {
            inputCodeInfoTV.setText(getString(R.string.info_input_code_2));
        }
    }

    @Override
    public int getTopBarId() {
        return R.id.top_bar;
    }

    /**
     * Has two layouts. Either BLE-unsupported mode hides the hint, the error text and the slider,
     * resets the slider and explains why in missBikeErrorTipTv. Every other mode shows the hint,
     * shows the error text only for STATE_BIKE_NO_ERROR and shows the slider only for
     * STATE_OPEN_LOCK.
     */
    @Override
    public void showMode(int mode) {
        state = mode;
        if (mode == ManualOpenLockContract.STATE_BLE_BIKE_UNSUPPORTED
                || mode == ManualOpenLockContract.STATE_BLE_USER_UNSUPPORTED) {
            openLockInfoTV.setVisibility(View.GONE);
            openLockInfoTV.setText(R.string.info_open_lock_only_support_ble);
            inputCodeInfoTV.setVisibility(View.GONE);
            msgErrorBikeNoTV.setVisibility(View.GONE);
            slideLockView.setVisibility(View.GONE);
            missBikeErrorTipTv.setVisibility(View.VISIBLE);
            if (mode == ManualOpenLockContract.STATE_BLE_BIKE_UNSUPPORTED) {
                missBikeErrorTipTv.setText(R.string.info_the_bike_only_support_ble);
            } else {
                missBikeErrorTipTv.setText(R.string.info_user_not_support_ble);
            }
            slideLockView.reset();
        } else {
            missBikeErrorTipTv.setVisibility(View.GONE);
            openLockInfoTV.setText(R.string.info_open_lock_2);
            inputCodeInfoTV.setVisibility(View.VISIBLE);
            msgErrorBikeNoTV.setVisibility(mode == ManualOpenLockContract.STATE_BIKE_NO_ERROR ? View.VISIBLE : View.GONE);
            openLockInfoTV.setVisibility(mode == ManualOpenLockContract.STATE_OPEN_LOCK ? View.VISIBLE : View.GONE);
            slideLockView.setVisibility(mode == ManualOpenLockContract.STATE_OPEN_LOCK ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void resetSlide() {
        slideLockView.reset();
    }

    @Override
    public void resetInput() {
        inputGroup.clearInputs();
    }

    @Override
    public int getMode() {
        return state;
    }

    @Override
    protected void onDestroy() {
        inputGroup.setInputListener(null);
        presenter = null;
        super.onDestroy();
    }

    @Override
    public void showOpenGpsDialog() {
        DeviceUtil.showGpsDialog(this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Routes every result to the presenter, including the Bluetooth enable prompt (21) and the
        // loading screen (1001) that the presenter starts with this activity as its context.
        presenter.onActivityResult(requestCode, resultCode, data);
    }
}
