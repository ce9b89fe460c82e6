/*
 * Base activity that sets the layout, runs initViews, then forwards each lifecycle callback to an
 * optional presenter. It keeps at most one loading dialog in a field: showLoading checks that
 * field and dismissLoading clears it. In onDestroy it dismisses the dialog, tells the presenter
 * and unbinds the view binding, all before calling super. Toasts and alert dialogs are skipped
 * once the activity is finishing.
 */
package com.cytavel.bundlelibrary.business.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.Unbinder;

import com.cytavel.bundlelibrary.business.presenter.base.ActivityPresenter;
import com.cytavel.bundlelibrary.business.presenter.common.CancelableView;
import com.cytavel.bundlelibrary.business.presenter.common.DialogView;
import com.cytavel.bundlelibrary.business.presenter.common.ErrorView;
import com.cytavel.ui.app.dialog.LoadingDialog;
import com.cytavel.ui.widget.CustomToast;

/**
 * Base of the library's pages: sets the page's layout, then lets the page set up its views; forwards the
 * lifecycle to the page's presenter, owns the loading dialog of the page and of the fragments it hosts,
 * and shows errors and messages as toasts.
 */
public abstract class BaseActivity extends AppCompatActivity implements CancelableView, ErrorView {

    /**
     * Null until setPresenter is called; every forward checks for null, so a page may run without
     * a presenter.
     */
    private ActivityPresenter presenter;
    private Unbinder unbinder;
    /**
     * Non-null only while a dialog from showLoading may be on screen; dismissLoading always resets
     * it to null.
     */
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

    /**
     * The presenter receives onCreate only if it is set before BaseActivity.onCreate runs; one set
     * later sees only the callbacks that follow.
     */
    public void setPresenter(ActivityPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * The binding is unbound once, in onDestroy, and then dropped.
     */
    public void setUnbinder(Unbinder unbinder) {
        this.unbinder = unbinder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutId = getLayoutId();
        // A layout id of 0 or less skips setContentView, so initViews then runs with no content
        // view set.
        if (layoutId > 0) {
            setContentView(layoutId);
        }
        // initViews runs before the presenter's onCreate, so the presenter can rely on the page's
        // views being set up.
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
        // The dialog is dismissed first, and the presenter and binding are torn down before
        // super.onDestroy.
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
        // Delegates with a null message, so no tip word is set on the dialog.
        showLoading(null);
    }

    /**
     * A dialog that is already showing keeps its message.
     */
    @Override
    public void showLoading(String message) {
        // Skipping a finishing page avoids showing a window on a page that is going away; the
        // isShowing check means repeated calls never stack dialogs.
        if (isFinishing() || (loadingDialog != null && loadingDialog.isShowing())) {
            return;
        }
        LoadingDialog.LoadingDialogBuilder builder = new LoadingDialog.LoadingDialogBuilder(this);
        if (!TextUtils.isEmpty(message)) {
            builder.withTipWord(message);
        }
        // The field is overwritten only after the earlier dialog is known not to be showing, so no
        // visible dialog loses its reference.
        loadingDialog = builder.build();
        loadingDialog.show();
    }

    @Override
    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // The field is cleared even when the dialog was not showing, so the next showLoading
        // always builds a new dialog.
        loadingDialog = null;
    }

    @Override
    public void showError(String errorMessage) {
        // Errors use the same toast path as messages, so empty errors are dropped too.
        showMessage(errorMessage);
    }

    @Override
    public void showMessage(String msg) {
        // Null or empty text is ignored, and nothing is shown once the page is finishing.
        if (!TextUtils.isEmpty(msg) && !isFinishing()) {
            CustomToast.show(this, msg);
        }
    }

    /**
     * showProgress and hideProgress are aliases of showLoading and dismissLoading and share the
     * same single dialog.
     */
    public void showProgress() {
        showLoading();
    }

    public void hideProgress() {
        dismissLoading();
    }

    /**
     * Closes the page.
     */
    public void dismiss() {
        finish();
    }

    public void showAlertDialog(int type, CharSequence title, CharSequence message, String positive, String negative,
                                DialogView.PositiveCallback positiveCallback, DialogView.NegativeCallback negativeCallback) {
        showAlertDialog(type, title, message, positive, negative, positiveCallback, negativeCallback, null);
    }

    /**
     * Buttons are added only for non-empty labels; a button without a callback only closes the dialog.
     */
    public void showAlertDialog(int type, CharSequence title, CharSequence message, String positive, String negative,
                                final DialogView.PositiveCallback positiveCallback, final DialogView.NegativeCallback negativeCallback,
                                final DialogView.DismissCallback dismissListener) {
        // A finishing page gets no dialog; the request and its callbacks are dropped silently.
        if (isFinishing()) {
            return;
        }
        // Title and message are set even when null, in which case the builder shows none.
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(title).setMessage(message);
        if (!TextUtils.isEmpty(positive)) {
            builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (positiveCallback != null) {
                        positiveCallback.onPositiveClick();
                    }
                }
            });
        }
        if (!TextUtils.isEmpty(negative)) {
            builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (negativeCallback != null) {
                        negativeCallback.onNegativeClick();
                    }
                }
            });
        }
        // The dismiss listener fires however the dialog closes, including after a button click.
        if (dismissListener != null) {
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    dismissListener.onDismiss();
                }
            });
        }
        // show builds and displays the dialog in one step; no reference is kept, so the page
        // cannot dismiss it later.
        builder.show();
    }
}
