/*
 * Base for fragments: builds a FrameLayout holding the subclass layout, binds its views with
 * ButterKnife and calls initView. It then forwards lifecycle events to an optional
 * ActivityPresenter, gating resume and stop on isActive so that hidden fragments, and those under
 * hidden BaseFragment parents, stay paused. Hiding and showing is pushed down to visible child
 * fragments and reported to a VisibilityToggle. It serves as the DialogView, ErrorView and related
 * views by showing loading dialogs, toasts and confirm dialogs on the host activity, and adds
 * helpers for adding or routing to fragments and for tying Rx streams to the lifecycle.
 * setPresenter must be called no later than initView for the presenter to receive onCreate.
 */
package com.cytavel.bundlelibrary.business.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.cytavel.bundlelibrary.R;
import com.cytavel.bundlelibrary.business.activity.BaseActivity;
import com.cytavel.bundlelibrary.business.dialog.ConfirmDialog;
import com.cytavel.bundlelibrary.business.fragments.visibility.VisibilityToggle;
import com.cytavel.bundlelibrary.business.presenter.base.ActivityPresenter;
import com.cytavel.bundlelibrary.business.presenter.common.CancelableView;
import com.cytavel.bundlelibrary.business.presenter.common.DialogView;
import com.cytavel.bundlelibrary.business.presenter.common.ErrorView;
import com.cytavel.bundlelibrary.business.presenter.common.IntentView;
import com.cytavel.bundlelibrary.business.presenter.common.LifecycleView;
import com.cytavel.bundlelibrary.c.JobScope;
import com.cytavel.bundlelibrary.util.FragmentManagementUtil;
import com.cytavel.dbbundle.repository.RepositoryHolder;
import com.cytavel.transactorlibrary.modulebridge.ModuleBridge;
import com.cytavel.transactorlibrary.modulebridge.views.RemoteFragment;
import com.cytavel.ui.app.dialog.LoadingDialog;
import com.cytavel.ui.widget.CustomToast;
import com.trello.lifecycle2.android.lifecycle.AndroidLifecycle;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.AutoDisposeConverter;
import com.uber.autodispose.rxlifecycle.RxLifecycleInterop;

import java.util.List;

public abstract class BaseFragment extends Fragment implements DialogView, ErrorView, IntentView,
        CancelableView, LifecycleView {

    /**
     * ButterKnife binding for the current view, released in onDestroy.
     */
    private Unbinder bd;

    protected ActivityPresenter presenter;
    /**
     * Root returned from onCreateView; the subclass layout, if any, is its only child.
     */
    protected FrameLayout container;
    /**
     * Used only when the host is not a BaseActivity, since a BaseActivity shows loading itself.
     */
    private LoadingDialog loadingDialog;
    /**
     * Tracks the single type-1 alert, so another type-1 request is dropped while this one is
     * showing.
     */
    private ConfirmDialog alertDialog;
    protected Activity activity;

    /**
     * A fresh JobScope is created per view and cancelled in onDestroyView, so work started for a
     * view ends with it.
     */
    protected JobScope helper;

    public void setUnbinder(Unbinder unbinder) {
        bd = unbinder;
    }

    /**
     * 布局
     *
     * @return res id
     */
    protected abstract int getLayoutId();

    /**
     * 子类必须实现此方法，以界定特定布局的逻辑
     */
    protected abstract void initView(View root, Bundle savedInstanceState);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for getHostActivity and dialog building; the UI helpers check it through
        // isActivityUnavailable.
        this.activity = activity;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (helper != null) {
            helper.cancel();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        helper = new JobScope();

        // Wrapping in a FrameLayout gives initView a root even when getLayoutId returns 0 or
        // inflation fails. In those cases the subclass must build its views into this container
        // itself.
        this.container = new FrameLayout(BaseFragment.this.getContext());
        int layoutId = getLayoutId();
        if (layoutId > 0) {
            View resourceView = null;
            try {
                // Inflated without a parent, so the layout root's own layout params are dropped
                // and the FrameLayout's defaults apply.
                resourceView = inflater.inflate(layoutId, null);
            } catch (Exception e) {
                // An inflation failure is only printed; the fragment carries on with an empty
                // container.
                e.printStackTrace();
            }
            if (null != resourceView) {
                this.container.addView(resourceView);
            }
            bd = ButterKnife.bind(this, this.container);
        }
        // initView runs before presenter.onCreate, so a presenter set inside initView still gets
        // onCreate.
        initView(this.container, savedInstanceState);
        if (presenter != null) {
            presenter.onCreate();
        }
        return this.container;
    }

    @Deprecated
    @Override
    public void onResume() {
        super.onResume();
        // Resume reaches the presenter only while this fragment and every BaseFragment ancestor
        // are added and not hidden.
        if (isActive()) {
            dispatchStart();
        }

    }

    @Deprecated
    @Override
    public void onPause() {
        super.onPause();
        if (isActive() && presenter != null) {
            presenter.onPause();
        }
    }

    @Deprecated
    @Override
    public void onStop() {
        super.onStop();
        if (isActive()) {
            dispatchStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.onDestroy();
            presenter = null;
        }
        // Bindings survive onDestroyView and are released only here, together with the presenter.
        if (bd != null) {
            bd.unbind();
            bd = null;
        }
    }

    /**
     * Walks up through BaseFragment parents. For example, a shown child of a hidden BaseFragment
     * is inactive, whereas a child whose parent is any other Fragment counts as active without
     * checking itself.
     */
    public boolean isActive() {
        Fragment parent = getParentFragment();
        if (parent == null) {
            return isAdded() && !isHidden();
        } else {
            if (parent instanceof BaseFragment) {
                return ((BaseFragment) parent).isActive() && isAdded() && !isHidden();
            } else {
                return true;
            }
        }
    }

    @Deprecated
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Children are notified first so their presenters stop or start along with this one. When
        // shown again, this fragment resumes its presenter only if isVisible reports it visible.
        dispatchHiddenChanged(hidden);
        if (hidden) {
            dispatchStop();
        } else if (isVisible()) {
            dispatchStart();
        }


        if (visibilityListener != null) {
            visibilityListener.onHiddenChanged(hidden);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (visibilityListener != null) {
            visibilityListener.onUserVisibleHintChanged(isVisibleToUser);
        }
    }

    /**
     * 为了驱动用户在Fragment处于隐藏状态下的Fragment声明周期分发，这里首先遍历Fragment，并通知其状态改变
     *
     * @param hidden 是否处于隐藏状态
     */
    private void dispatchHiddenChanged(boolean hidden) {
        //遍历显示状态下的Fragment
        List<Fragment> fragmentList = getChildFragmentManager().getFragments();
        // Children that are already hidden keep their own hidden state and are skipped.
        if (fragmentList.size() > 0) {
            for (Fragment fragment : fragmentList) {
                if (fragment != null && fragment.isAdded() && !fragment.isHidden()) {
                    fragment.onHiddenChanged(hidden);
                }
            }
        }
    }

    /**
     * True only when this fragment is visible and its parent, if any, is visible too.
     */
    private boolean isEffectivelyVisible() {
        Fragment parent = getParentFragment();
        if (parent == null) {
            return isVisible();
        } else {
            if (parent.isVisible()) {
                return isVisible();
            } else {
                return false;
            }
        }
    }

    /**
     * Called by FragmentManagementUtil when this fragment is shown again while already on screen.
     */
    public void onShowAgain() {
    }

    /**
     * Also callable outside the lifecycle callbacks; does nothing without a presenter.
     */
    public void dispatchStart() {
        if (presenter != null) {
            presenter.onResume();
        }
    }

    public void dispatchStop() {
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

    public void setPresenter(ActivityPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showLoading() {
        if (isActivityUnavailable()) {
            return;
        }
        showLoading(getHostActivity().getString(R.string.loading_msg));
    }

    @Override
    public void showLoading(String message) {
        if (isActivityUnavailable()) {
            return;
        }

        // A BaseActivity host shows the loading state itself; only other hosts use this fragment's
        // own dialog.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showLoading(message);
        } else {
            // An already showing dialog is shown again unchanged, so the new message is not
            // applied to it.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.show();
            } else {
                LoadingDialog.LoadingDialogBuilder builder = new LoadingDialog.LoadingDialogBuilder(getHostActivity());
                builder.setTipWord(message);
                loadingDialog = builder.build();
                loadingDialog.setCanceledOnTouchOutside(true);
                loadingDialog.setCancelable(true);
                loadingDialog.show();
            }
        }
    }

    @Override
    public void dismissLoading() {
        // No activity check happens here; the reference is dropped after dismissing, so the next
        // showLoading builds a fresh dialog.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).dismissLoading();
        } else {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        }
    }

    @Override
    public void showError(String errorMessage) {
        showToastMessage(errorMessage);
    }

    @Override
    public void showMessage(String msg) {
        showToastMessage(msg);
    }

    protected void showToastMessage(String str) {
        if (isActivityUnavailable()) {
            return;
        }

        // Null or empty messages show nothing, and toast failures are printed rather than thrown.
        if (TextUtils.isEmpty(str)) {
            return;
        }
        try {
            CustomToast.show(getHostActivity(), str);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showAlertDialog(int type, CharSequence title, CharSequence message, String positive, String negative, final DialogView.PositiveCallback positiveCallback, final DialogView.NegativeCallback negativeCallback) {
        if (isActivityUnavailable()) {
            return;
        }

        // Same as the overload below, with no dismiss callback.
        showAlertDialog(type, title, message, positive, negative, positiveCallback, negativeCallback, null);
    }

    @Override
    public void showAlertDialog(int type, CharSequence title, CharSequence message, String positive, String negative, final PositiveCallback positiveCallback, final NegativeCallback negativeCallback, final DismissCallback dismissListener) {
        if (isActivityUnavailable()) {
            return;
        }

        ConfirmDialog.Builder builder = new ConfirmDialog.Builder(activity);
        builder.setTitle(title);
        // The title is always set, but the message and each button are added only when their text
        // is non-empty. An empty positive label therefore gives a dialog without that button.
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }
        if (!TextUtils.isEmpty(positive))
            builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    if (null != positiveCallback) {
                        positiveCallback.onPositiveClick();
                    }

                }
            });


        if (!TextUtils.isEmpty(negative))
            builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    if (null != negativeCallback) {
                        negativeCallback.onNegativeClick();
                    }
                }
            });


        // Type 1 allows one alert at a time and ignores requests while it is showing; any other
        // type always opens a new dialog.
        if (type == 1) {
            if (alertDialog == null || !alertDialog.isShowing()) {
                alertDialog = builder.create();

                if (dismissListener != null) {
                    alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            dismissListener.onDismiss();
                        }
                    });
                }
                alertDialog.show();
            }
        } else {
            ConfirmDialog dlg = builder.create();

            if (dismissListener != null) {
                dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        dismissListener.onDismiss();
                    }
                });
            }
            dlg.show();
        }


    }

    /**
     * 宿主Activity为空或正在结束时返回true
     */
    protected boolean isActivityUnavailable() {
        // True when there is no host activity or it is finishing, in which case the UI helpers
        // return early.
        return !(getHostActivity() != null &&
                !getHostActivity().isFinishing());
    }

    /**
     * 获取容器Activity对象
     **/
    protected Activity getHostActivity() {
        return activity;
    }

    /**
     * All fragment and view checks must pass before getGlobalVisibleRect confirms that some part
     * of the view is actually on screen.
     */
    protected boolean isViewShown() {
        if (!isDetached()
                && !isHidden()
                && getView() != null
                && getView().isShown()
                && isVisible()
                && isResumed()
        ) {

            return getView().getGlobalVisibleRect(new Rect());
        }
        return false;
    }

    /**
     * 判定是否对用户而言有效，这不是Fragment的生命周期状态
     */
    public boolean isShownOnScreen() {

        return isViewShown();
    }

    protected void addFragment(int containerId, Class<? extends Fragment> fragmentClass, androidx.fragment.app.FragmentManager manager) {
        // Tags the fragment with the class's canonical name and passes no arguments.
        addFragmentWithTag(containerId, fragmentClass, manager, fragmentClass.getCanonicalName(), null);
    }

    public Fragment addFragmentWithTag(int containerId, Class<? extends Fragment> fragmentClass, androidx.fragment.app.FragmentManager manager, String tag, Bundle bundle) {
        hideKeyboard();
        return FragmentManagementUtil.showFragmentWithTag(getActivity(), manager, containerId, fragmentClass, tag, bundle, false);

    }

    /**
     * 使用ModuleBridge机制，通过uri的形式路由到目标Fragment并加载到容器中
     *
     * @param url       路由的uri
     * @param container 加载容器
     * @param manager   FragmentManager
     * @param bundle    参数
     * @param listener  回调接口
     */
    protected void navigateToFragment(final String url, final int container, final androidx.fragment.app.FragmentManager manager,
                                      final Bundle bundle, final FragmentReadyListener listener) {
        FragmentActivity currentActivity = getActivity();
        // The route URL becomes the Intent action that ModuleBridge resolves to a RemoteFragment.
        Intent intent = new Intent(url);
        ModuleBridge.BridgeCallback<RemoteFragment> bridgeCallback = new ModuleBridge.BridgeCallback<RemoteFragment>() {
            @Override
            public void onSuccess(RemoteFragment result) {
                hideKeyboard();

                // The resolved fragment class is shown under the route URL as its tag.
                final Fragment fragment = FragmentManagementUtil.showFragmentWithTag(getActivity(), manager, container, result.getFragmentClass(), url, bundle, false);
                if (listener != null) {
                    listener.onFragmentReady(fragment);
                }
            }

            @Override
            public void onFailed(String errorMsg) {
                // Failures are only logged; the listener is not called.
                Log.d("onFailed", errorMsg);
            }
        };

        ModuleBridge.route(RemoteFragment.class, currentActivity, intent, bridgeCallback);
    }

    /**
     * Needs a host activity; without a focused view there is nothing to hide.
     */
    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getHostActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getHostActivity().getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getHostActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    protected boolean isUserLoggedIn() {
        // Logged in means the user repository holds a non-empty token.
        return !TextUtils.isEmpty(RepositoryHolder.getInstance().getUserRepository().getToken());
    }

    protected interface FragmentReadyListener {
        void onFragmentReady(Fragment fragment);
    }

    //页面可见性变化回调
    private VisibilityToggle visibilityListener;

    public void setVisibilityListener(VisibilityToggle visibilityListener) {
        this.visibilityListener = visibilityListener;
    }

    protected <T> AutoDisposeConverter<T> bindLifecycle() {
        // Disposes the stream at the lifecycle event that the lifecycle provider pairs with the
        // moment of subscription.
        return AutoDispose.autoDisposable(RxLifecycleInterop.from(AndroidLifecycle.createLifecycleProvider(this)));
    }

    protected <T> AutoDisposeConverter<T> bindUntilEvent(Lifecycle.Event event) {
        // Disposes the stream when the given lifecycle event fires instead.
        return AutoDispose.autoDisposable(RxLifecycleInterop.from(AndroidLifecycle.createLifecycleProvider(this), event));
    }
}
