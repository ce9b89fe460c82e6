/*
 * Shows, hides, finds and clears fragments in a container view. It does this by walking every
 * fragment the FragmentManager holds and matching each one on the id of the ViewGroup its view is
 * attached to. Every public show overload leads into showFragmentFull. That method reuses a
 * fragment whose class and tag match, or instantiates a new one, hides the other fragments in that
 * container, and commits one transaction with the chosen animation, back-stack and commit mode.
 * The find, has and hide helpers use the same container match through getFragments, so they do not
 * see a fragment whose view has not been created yet.
 */
package com.cytavel.bundlelibrary.util;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cytavel.bundlelibrary.business.fragments.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class FragmentManagementUtil {

    /**
     * The class's canonical name becomes the tag, so repeated calls with the same class reuse one
     * instance per container. The class must have a canonical name, because the tag is later
     * dereferenced with equals.
     */
    public static Fragment showFragment(Context context, FragmentManager fm, int containerId, Class<? extends Fragment> fragmentClass, boolean commitNow) {
        return showFragmentWithTag(context, fm, containerId, fragmentClass, fragmentClass.getCanonicalName(), null, commitNow, null);
    }

    public static Fragment showFragment(Context context, FragmentManager fm, int containerId, Class<? extends Fragment> fragmentClass, boolean commitNow, FragmentCallback callback) {
        return showFragmentWithTag(context, fm, containerId, fragmentClass, fragmentClass.getCanonicalName(), null, commitNow, callback);
    }

    /**
     * Passes isAdd as true and no callback, so a new fragment is added on top of the container's
     * current contents instead of replacing them.
     */
    public static Fragment showFragmentWithTag(Context context, FragmentManager fm, int containerId, Class<? extends Fragment> fragmentClass, String tag, Bundle arguments, boolean commitNow) {
        return showFragmentWithTag(context, fm, containerId, fragmentClass, tag, arguments, commitNow, true, null);
    }

    public static Fragment showFragmentWithTag(Context context, FragmentManager fm, int containerId, Class<? extends Fragment> fragmentClass, String tag, Bundle arguments, boolean commitNow, FragmentCallback callback) {
        return showFragmentWithTag(context, fm, containerId, fragmentClass, tag, arguments, commitNow, true, callback);
    }

    /**
     * @param commitNow 是否立即提交,true用commitNowAllowingStateLoss，false用commitAllowingStateLoss
     * @param isAdd     新建的fragment是否用add添加,false用replace
     */
    public static Fragment showFragmentWithTag(Context context, FragmentManager fm, int containerId, Class<? extends Fragment> fragmentClass, String tag, Bundle arguments, boolean commitNow, boolean isAdd, FragmentCallback callback) {
        // Sets the back stack off and both animation values to -1, so no custom transition is
        // applied.
        return showFragmentFull(context, fm, containerId, fragmentClass, tag, arguments, commitNow, isAdd, false, -1, -1, callback);
    }

    /**
     * 展示fragment,动态容器,tag不同就会新增多个Fragment,show和hide不在限制
     *
     * @param context               上下文
     * @param fm                    FragmentManager
     * @param containerId           容器View ID
     * @param fragmentClass         待创建Fragment
     * @param tag                   Fragment的tag，用于区分
     * @param arguments             Fragment的参数
     * @param commitNow             是否立即提交
     * @param isAdd                 新建的fragment是否用add添加,false用replace
     * @param isBackStackNeeded     是否启用后退栈
     * @param transactionAnimStart  动画开始值,为-1表示不设置过场动画
     * @param transactionAnimEnd    动画结束值,为-1表示不设置过场动画
     * @param callback              回调
     * @return                      返回值为当前显示的Fragment
     */
    public static Fragment showFragmentFull(Context context, FragmentManager fm, int containerId, Class<? extends Fragment> fragmentClass, String tag, Bundle arguments, boolean commitNow, boolean isAdd, boolean isBackStackNeeded, int transactionAnimStart, int transactionAnimEnd, FragmentCallback callback) {
        Fragment currentFragment = null;//当前显示的fragment
        // A null list is treated as empty, so the scan below finds no match and a new fragment is
        // instantiated.
        List<Fragment> fragmentList = getFragments(fm);
        List<Fragment> fragments = null;
        fragments = fragmentList == null ? new ArrayList<Fragment>() : fragmentList;

        List<Fragment> needHideFragments = new ArrayList<>();
        for (Fragment item : fragments) {
            // Only fragments whose view sits directly in a ViewGroup with containerId are counted.
            // A fragment added by an earlier commit that has not run yet has no view, so it is not
            // found here.
            if (item != null && item.getView() != null
                    && item.getView().getParent() != null
                    && ((ViewGroup) item.getView().getParent()).getId() == containerId) {
                // Both class and tag must match, and tag must be non-null since equals is called
                // on it. Example: an instance of fragmentClass tagged "a" is hidden when the same
                // class is shown with tag "b", which leaves two instances in one container. Every
                // other fragment in the container goes to the hide list.
                if (item.getClass() == fragmentClass && tag.equals(item.getTag())) {
                    currentFragment = item;
                } else {
                    needHideFragments.add(item);
                }
            }
        }
        //是否是新增的fragment
        boolean isNewFragment = currentFragment == null;
        // A new instance has no host, view or tag until the transaction below is committed.
        if (isNewFragment) {
            // Fragment.instantiate needs a public no-argument constructor and resolves the class
            // by its binary name, so nested classes are found as well.
            currentFragment = Fragment.instantiate(
                    context,
                    fragmentClass.getName());
        }

        // The callback receives the fragment before arguments are merged and before the
        // transaction runs, for both reused and new instances.
        if (callback != null) {
            callback.onFragmentReady(currentFragment);
        }
        // setArguments throws IllegalStateException on an added fragment whose state is saved, so
        // the merge is skipped in that case. A reused fragment that already has a bundle gets the
        // new keys merged in, overwriting equal keys, and does not get a new bundle.
        if (currentFragment != null && arguments != null && !currentFragment.isStateSaved()) {
            Bundle args = currentFragment.getArguments();
            if (args != null) {
                args.putAll(arguments);
            } else {
                currentFragment.setArguments(arguments);
            }
        }
        // This check runs before the transaction. It succeeds only when the matched fragment is
        // already resumed, not hidden and on screen, so a newly instantiated fragment never
        // triggers onShowAgain.
        if (isFragmentVisible(currentFragment) && currentFragment instanceof BaseFragment) {
            ((BaseFragment) currentFragment).onShowAgain();
        }

        FragmentTransaction transaction = fm.beginTransaction();
        // Both values must differ from -1 for any animation to be set. The same pair is also used
        // as the pop animations, so going back plays the same transition. Example: a valid start
        // resource with end set to -1 sets nothing.
        if (transactionAnimStart != -1 && transactionAnimEnd != -1) {
            transaction.setCustomAnimations(transactionAnimStart, transactionAnimEnd, transactionAnimStart, transactionAnimEnd);
        }
        for (Fragment fm_fragment : needHideFragments) {
            transaction.hide(fm_fragment);
        }
        // add places the new fragment over the hidden ones, which can be shown again later.
        // replace removes every fragment in the container, including the ones just queued for
        // hiding.
        if (isNewFragment) {
            if (isAdd) {
                transaction.add(containerId, currentFragment, tag);
            } else {
                transaction.replace(containerId, currentFragment, tag);
            }
        } else {
            transaction.show(currentFragment);
        }

        // The back-stack path uses commit(), which throws IllegalStateException after the host has
        // saved its state. That exception, and any other one, is only logged, and the fragment is
        // still returned.
        try {
            if (isBackStackNeeded) {
                transaction.addToBackStack(null);
                if (commitNow) {
                    // commitNow cannot be combined with addToBackStack, so the transaction is
                    // committed and then executed at once.
                    transaction.commit();
                    fm.executePendingTransactions();
                } else {
                    transaction.commit();
                }
            } else {
                if (commitNow) {
                    // commitNowAllowingStateLoss runs synchronously, so the fragment is attached
                    // when this method returns. commitAllowingStateLoss leaves the transaction
                    // pending until the manager runs it on the main thread.
                    transaction.commitNowAllowingStateLoss();
                } else {
                    transaction.commitAllowingStateLoss();
                }
            }
        }
        catch (Exception e){
            Log.e("FragmentManagementUtil", e.toString());
        }
        // Returns the fragment meant to be shown in the container, whether reused or new, even if
        // the commit threw.
        return currentFragment;
    }


    /**
     * 隐藏container中的某个fragment
     *
     * @return 返回已隐藏的fragment,nullable
     */
    public static Fragment hideFragmentInContainer(FragmentManager fm, int containerId, String tag) {
        Fragment fragment = null;
        List<Fragment> fragmentList = getFragments(fm);
        // findFragmentInContainer repeats this null check, and both paths return null.
        if (fragmentList == null) {
            return null;
        } else {
            fragment = findFragmentInContainer(fm, containerId, tag);
            if (fragment == null) {
                return null;
            } else {
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.hide(fragment);
                // The hide is committed asynchronously, so the fragment is still shown when the
                // method returns.
                transaction.commitAllowingStateLoss();
                return fragment;
            }
        }
    }

    public static Fragment hideFragmentByTag(FragmentManager fm, String tag) {
        // Looks up the tag across the whole manager regardless of container, so a fragment without
        // a view can also be hidden here.
        Fragment fragment = fm.findFragmentByTag(tag);
        if (fragment == null) {
            return null;
        } else {
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.hide(fragment);
            transaction.commitAllowingStateLoss();
            return fragment;
        }
    }

    /**
     * @return 只能查询到已经关联到Activity结构中的fragment,否则查询出来的就是null
     */
    public static Fragment findFragmentInContainer(FragmentManager fm, int containerId, String tag) {
        List<Fragment> fragmentList = getFragments(fm);
        Fragment fragment = null;
        if (fragmentList == null) {
            return null;
        }
        // The loop never breaks, so when several fragments in the container share the tag, the
        // last one in the manager's list is returned.
        for (Fragment item : fragmentList) {
            if (item != null && item.getView() != null
                    && item.getView().getParent() != null
                    && ((ViewGroup) item.getView().getParent()).getId() == containerId
                    && tag.equals(item.getTag())) {
                fragment = item;
            }
        }
        return fragment;
    }

    /**
     * @return 只能查到被加入到Activity中的fragment,不过并没有关联到UI树.
     */
    public static Fragment findFragmentByTag(FragmentManager fm, String tag) {
        // Matches on the tag alone, with no container or view condition.
        return fm.findFragmentByTag(tag);
    }

    /**
     * 是否存在指定container和tag的fragment
     */
    public static boolean hasFragmentInContainer(FragmentManager fm, int containerId, String tag) {
        return findFragmentInContainer(fm, containerId, tag) != null;
    }

    public static boolean hasFragmentByTag(FragmentManager fm, String tag) {
        return FragmentManagementUtil.findFragmentByTag(fm, tag) != null;
    }

    /**
     * Every scan in this class reads the manager's fragment list through this method.
     */
    protected static List<Fragment> getFragments(FragmentManager fm) {
        return fm.getFragments();
    }


    /**
     * 清空指定容器的fragment
     */
    public static void clearContainer(FragmentManager fragmentManager, FrameLayout layout) {
        if (layout == null) {
            return;
        }
        List<Fragment> fragmentList = getFragments(fragmentManager);
        List<Fragment> fragments = null;
        fragments = fragmentList == null ? new ArrayList<Fragment>() : fragmentList;

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Queues removal of every fragment whose view sits directly in the layout, whatever its
        // class or tag. Fragments with no view yet are left in place.
        for (Fragment item : fragments) {
            if (item != null && item.getView() != null
                    && item.getView().getParent() != null
                    && ((ViewGroup) item.getView().getParent()).getId() == layout.getId()) {
                transaction.remove(item);
            }
        }
        // Runs synchronously, so those fragments are gone from the container when the method
        // returns.
        transaction.commitNowAllowingStateLoss();
    }

    /**
     * 当前fragment是否可见
     *
     * @return true 可见 false 不可见
     */
    public static boolean isFragmentVisible(Fragment fragment) {
        if (fragment == null) {
            return false;
        }
        // 容器是否可见
        boolean isShow = !fragment.isDetached()
                && !fragment.isHidden()
                && fragment.isVisible()
                && fragment.isResumed()
                && fragment.getView() != null
                && fragment.getView().isShown();
        // isVisible, isResumed and isShown all require the fragment to be attached and its whole
        // view chain to be visible.
        if (!isShow) {
            return false;
        }
        // 容器是否在屏幕上有可见区域
        boolean hasVisibleRect = fragment.getView().getGlobalVisibleRect(new Rect());
        // getGlobalVisibleRect returns false when no part of the view lies within the visible
        // window area, for example when it is clipped or has zero size.
        if (!hasVisibleRect) {
            return false;
        }
        return true;
    }



}
