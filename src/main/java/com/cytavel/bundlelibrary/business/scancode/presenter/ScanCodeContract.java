/*
 * The contract between the scan-code presenter and its screens. View2 combines dialog, error,
 * cancel and lifecycle capabilities and adds dismiss. The presenter side receives the tab type,
 * the Bluetooth enabled state and forwarded activity results.
 */
package com.cytavel.bundlelibrary.business.scancode.presenter;

import android.content.Intent;

import com.cytavel.bundlelibrary.business.presenter.common.CancelableView;
import com.cytavel.bundlelibrary.business.presenter.common.DialogView;
import com.cytavel.bundlelibrary.business.presenter.common.ErrorView;
import com.cytavel.bundlelibrary.business.presenter.common.LifecycleView;
import com.cytavel.bundlelibrary.business.presenter.base.ActivityPresenter;

public interface ScanCodeContract extends ActivityPresenter {

    int TYPE_NONE = 0;
    int TYPE_DEFAULT = 1;

    interface View2 extends DialogView, ErrorView, CancelableView, LifecycleView {

        void dismiss();
    }

    /**
     * The scan screen as View2, which can also ask the user to turn on GPS.
     */
    interface ScanCodeView extends View2 {

        void showOpenGpsDialog();
    }

    void setTabType(int tabType);

    void setBleEnabled(boolean enabled);

    /**
     * Screens forward their activity results here; BaseCreateRidePresenter acts only on
     * REQUEST_CODE_CREATE_RIDE with RESULT_OK.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

}
