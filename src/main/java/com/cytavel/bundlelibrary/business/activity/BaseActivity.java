package com.cytavel.bundlelibrary.business.activity;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.Unbinder;

import com.cytavel.bundlelibrary.business.presenter.base.ActivityPresenter;
import com.cytavel.bundlelibrary.business.presenter.common.CancelableView;
import com.cytavel.bundlelibrary.business.presenter.common.ErrorView;
import com.cytavel.ui.app.dialog.LoadingDialog;
import com.cytavel.ui.widget.CustomToast;

/**
 * Base of the library's pages: sets the page's layout, then lets the page set up its views; forwards the
 * lifecycle to the page's presenter, owns the loading dialog of the page and of the fragments it hosts,
 * and shows errors and messages as toasts.
 */
public abstract class BaseActivity extends AppCompatActivity implements CancelableView, ErrorView {

    private ActivityPresenter presenter;
    private Unbinder unbinder;
    private LoadingDialog loadingDialog;

    /**
     * The page's layout; 0 or less sets none.
     */
    protected abstract int getLayoutId();

    /**
     * Runs after the layout is set, before the presenter hears onCreate.
     */
    protected void initViews() {
    }

    /**
     * Hooks that pages may fill; nothing calls them here.
     */
    protected void onEmptyHook() {
    }

    protected void doNothing() {
    }

    public void setPresenter(ActivityPresenter presenter) {
        this.presenter = presenter;
    }

    public void setUnbinder(Unbinder unbinder) {
        this.unbinder = unbinder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutId = getLayoutId();
        if (layoutId > 0) {
            setContentView(layoutId);
        }
        initViews();
        if (presenter != null) {
            presenter.onCreate();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (presenter != null) {
            presenter.onStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (presenter != null) {
            presenter.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (presenter != null) {
            presenter.onStop();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (presenter != null) {
            presenter.onLowMemory();
        }
    }

    @Override
    protected void onDestroy() {
        dismissLoading();
        if (presenter != null) {
            presenter.onDestroy();
        }
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        super.onDestroy();
    }

    @Override
    public void showLoading() {
        showLoading(null);
    }

    /**
     * A dialog that is already showing keeps its message.
     */
    @Override
    public void showLoading(String message) {
        if (isFinishing() || (loadingDialog != null && loadingDialog.isShowing())) {
            return;
        }
        LoadingDialog.LoadingDialogBuilder builder = new LoadingDialog.LoadingDialogBuilder(this);
        if (!TextUtils.isEmpty(message)) {
            builder.withTipWord(message);
        }
        loadingDialog = builder.build();
        loadingDialog.show();
    }

    @Override
    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    @Override
    public void showError(String errorMessage) {
        showMessage(errorMessage);
    }

    @Override
    public void showMessage(String msg) {
        if (!TextUtils.isEmpty(msg) && !isFinishing()) {
            CustomToast.show(this, msg);
        }
    }
}
