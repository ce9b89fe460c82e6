/*
 * Contract between the manual unlock screen and its presenter, extending the scan-code contract.
 * The presenter drives the screen by sending one of the five STATE_ codes to showMode and reads
 * the current one back with getMode. The screen calls checkBikeNo, resetState and requestOpenLock
 * in response to user input.
 */
package com.cytavel.bundlelibrary.business.scancode.manual.presenter;

import android.content.Intent;

import com.cytavel.bundlelibrary.business.presenter.common.BaseView;
import com.cytavel.bundlelibrary.business.presenter.common.CancelableView;
import com.cytavel.bundlelibrary.business.scancode.presenter.ScanCodeContract;

public interface ManualOpenLockContract extends ScanCodeContract{
    int STATE_IDLE = 0;
    int STATE_BIKE_NO_ERROR = 1;
    int STATE_OPEN_LOCK = 2;
    int STATE_BLE_BIKE_UNSUPPORTED = 3;
    int STATE_BLE_USER_UNSUPPORTED = 4;

    void requestOpenLock();
    void resetState();
    @Override
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void checkBikeNo(String text);

    void setApiUrl(String apiUrl);

    interface ManualOpenLockView extends BaseView, CancelableView, ScanCodeContract.ScanCodeView{

        void showMode(int mode);

        @Override
        void setResult(int resultCode, Intent data);

        void resetSlide();

        void resetInput();

        int getMode();
    }
}
