/*
 * Switches fragments inside a container view in two ways. showFragmentFull instantiates a fragment
 * from its class, and showFragmentInstanceFull shows an instance the caller supplies. Both reuse a
 * fragment already in the container when class and tag match, hide every other fragment there, and
 * commit one transaction. Arguments are merged only after that commit, back-stack commits run
 * asynchronously, and clearContainer commits asynchronously too. The replace helpers skip the
 * container scan and swap the container's contents synchronously. The find, has and hide helpers
 * match on the id of the ViewGroup a fragment's view is attached to, so they do not find fragments
 * that have no view.
 */
package com.cytavel.bundlelibrary.util;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

public class FragmentSwitchUtil {


    public static Fragment showFragment(Context context, FragmentManager fm, int containerId, Class<? extends Fragment> fragmentClass, String tag, Bundle arguments) {
        // Passes -1 for both animation values and turns the back stack off, so the transaction has
        // no transition and no back entry.
        return showFragmentWithAnimation(context, fm, containerId, fragmentClass, tag, -1, -1, false, arguments);
    }

    /**
     * 展示fragment
     *
     * @param context       上下文
     * @param fm            FragmentManager
     * @param containerId   容器View ID
     * @param fragmentClass 待创建Fragment
     * @param tag           Fragment的tag
     * @param isBackStack   是否启用后退栈
     * @param arguments     Fragment的参数
     * @return 返回值为当前显示的Fragment
     */
    public static Fragment showFragmentWithAnimation(Context context, FragmentManager fm, int containerId, Class<? extends Fragment> fragmentClass, String tag, int transactionAnimStart, int transactionAnimEnd, boolean isBackStack, Bundle arguments) {
        // Always passes isAdd as true, so a new fragment is added over the hidden ones. A -1 for
        // either animation value disables the transition.
        return showFragmentFull(context, fm, containerId, fragmentClass, tag, transactionAnimStart, transactionAnimEnd, isBackStack, true, arguments);
    }

    /**
     * 展示fragment
     *
     * @param context           上下文
     * @param fm                FragmentManager
     * @param containerId       容器View ID
     * @param fragmentClass     待创建Fragment
     * @param tag               Fragment的tag
     * @param transactionAnimStart  动画开始值,为-1表示不设置过场动画
     * @param transactionAnimEnd    动画结束值,为-1表示不设置过场动画
     * @param isBackStack       是否启用后退栈
     * @param isAdd             新建的fragment是否用add添加,false用replace
     * @param arguments             Fragment的参数
     * @return                      返回值为当前显示的Fragment
     */
    public static Fragment showFragmentFull(Context context, FragmentManager fm, int containerId, Class<? extends Fragment> fragmentClass, String tag, int transactionAnimStart, int transactionAnimEnd, boolean isBackStack, boolean isAdd, Bundle arguments) {
        Fragment currentFragment = null;//当前显示的fragment
        // A null list is treated as empty, so no match is found and a new fragment is
        // instantiated.
        List<Fragment> fragmentList = getFragments(fm);
        List<Fragment> fragments = null;
        fragments = fragmentList == null ? new ArrayList<Fragment>() : fragmentList;

        List<Fragment> needHideFragments = new ArrayList<>();
        for (Fragment item : fragments) {
            // A fragment counts only when its view is attached directly to a ViewGroup whose id is
            // containerId. Fragments still waiting on a pending commit have no view and are
            // skipped.
            if (item != null &&
                    item.getView() != null &&
                    item.getView().getParent() != null &&
                    ((ViewGroup) (item.getView().getParent())).getId() == containerId) {
                // Class and tag must both match, and tag must be non-null because equals is called
                // on it. Example: showing class A with tag "x" while an A tagged "y" is in the
                // container hides the "y" instance and creates a second A.
                if (item.getClass() == fragmentClass && tag.equals(item.getTag())) {
                    currentFragment = item;
                } else {
                    needHideFragments.add(item);
                }
            }
        }
        //是否是新增的fragment
        boolean isReplace = currentFragment == null;
        // isReplace means only that no match was found. Whether the new fragment is added or
        // replaces the others is decided by isAdd below.
        if (isReplace) {
            // Needs a public no-argument constructor; the binary name is used so nested classes
            // load.
            currentFragment = Fragment.instantiate(
                    context,
                    fragmentClass.getName());
        }
        FragmentTransaction transaction = fm.beginTransaction();
        // Both values must differ from -1. The same pair is reused as the pop animations, so back
        // navigation plays the same transition.
        if (transactionAnimStart != -1 && transactionAnimEnd != -1) {
            transaction.setCustomAnimations(transactionAnimStart, transactionAnimEnd, transactionAnimStart, transactionAnimEnd);
        }
        for (Fragment fm_fragment : needHideFragments) {
            transaction.hide(fm_fragment);
        }
        // add keeps the hidden fragments in the container. replace removes all of them, together
        // with their hide operations.
        if (isReplace) {
            if (isAdd) {
                transaction.add(containerId, currentFragment, tag);
            } else {
                transaction.replace(containerId, currentFragment, tag);
            }
        } else {
            transaction.show(currentFragment);
        }

        // With a back stack, commit() is used. It is scheduled rather than run immediately, and it
        // throws after the host has saved its state. Any exception here is dropped without
        // logging, and the fragment is still returned.
        try {
            if (isBackStack) {
                transaction.addToBackStack(null);
                transaction.commit();
            } else {
                transaction.commitAllowingStateLoss();
            }
        } catch (Exception e) {
        }
        // Arguments are merged after the commit call. Because neither commit path runs at once, a
        // new fragment called on the main thread receives them before its onCreate. Existing keys
        // are overwritten.
        if (currentFragment != null && arguments != null) {
            Bundle args = currentFragment.getArguments();
            if (args != null) {
                args.putAll(arguments);
            } else {
                currentFragment.setArguments(arguments);
            }
        }
        return currentFragment;
    }

    public static Fragment showFragmentInstance(final Context context,
                                                FragmentManager fm,
                                                int containerId,
                                                final Fragment fragment,
                                                String tag,
                                                Bundle arguments) {
        // Uses no animation, no back stack and no callback.
        return showFragmentInstanceWithAnimation(context, fm, containerId, fragment,
                tag, -1, -1, false,
                arguments);
    }

    public static Fragment showFragmentInstanceWithAnimation(final Context context,
                                                             FragmentManager fm,
                                                             int containerId,
                                                             final Fragment fragment,
                                                             String tag,
                                                             int transactionAnimStart,
                                                             int transactionAnimEnd,
                                                             boolean isBackStack,
                                                             Bundle arguments) {
        // Always passes isAdd as true and no callback.
        return showFragmentInstanceFull(context, fm, containerId, fragment,
                tag, transactionAnimStart, transactionAnimEnd, isBackStack,
                true, arguments, null);
    }

    public static Fragment showFragmentInstanceWithAnimation(final Context context,
                                                             FragmentManager fm,
                                                             int containerId,
                                                             final Fragment fragment,
                                                             String tag,
                                                             int transactionAnimStart,
                                                             int transactionAnimEnd,
                                                             boolean isBackStack,
                                                             Bundle arguments,
                                                             FragmentCallback callback) {
        // Same as the overload above, but the callback receives the fragment before the
        // transaction is built.
        return showFragmentInstanceFull(context, fm, containerId,
                fragment, tag, transactionAnimStart, transactionAnimEnd, isBackStack, true, arguments, callback);
    }

    /**
     * 展示fragment
     *
     * @param context           上下文
     * @param fm                FragmentManager
     * @param containerId       容器View ID
     * @param fragment          待展示Fragment
     * @param tag               Fragment的tag
     * @param transactionAnimStart  动画开始值,为-1表示不设置过场动画
     * @param transactionAnimEnd    动画结束值,为-1表示不设置过场动画
     * @param isBackStack       是否启用后退栈
     * @param isAdd             新建的fragment是否用add添加,false用replace
     * @param arguments         Fragment的参数
     * @param callback  回调
     * @return  返回值为当前显示的Fragment
     */
    public static Fragment showFragmentInstanceFull(final Context context,
                                                    FragmentManager fm,
                                                    int containerId,
                                                    final Fragment fragment,
                                                    String tag,
                                                    int transactionAnimStart,
                                                    int transactionAnimEnd,
                                                    boolean isBackStack,
                                                    boolean isAdd,
                                                    Bundle arguments,
                                                    FragmentCallback callback) {
        Fragment currentFragment = null;//当前显示的fragment
        List<Fragment> fragmentList = getFragments(fm);
        List<Fragment> fragments = null;
        fragments = fragmentList == null ? new ArrayList<Fragment>() : fragmentList;

        List<Fragment> needHideFragments = new ArrayList<>();
        for (Fragment item : fragments) {
            if (item != null &&
                    item.getView() != null &&
                    item.getView().getParent() != null &&
                    ((ViewGroup) (item.getView().getParent())).getId() == containerId) {
                // Matching uses the supplied instance's class, so fragment must be non-null, and
                // tag must be non-null too. When a match exists, the supplied instance is not used
                // at all and the existing fragment is shown instead.
                if (item.getClass() == fragment.getClass() && tag.equals(item.getTag())) {
                    currentFragment = item;
                } else {
                    needHideFragments.add(item);
                }
            }
        }
        //是否是新增的fragment
        boolean isReplace = currentFragment == null;
        if (isReplace) {
            // The caller's instance is added as-is under the given tag and container. It is not
            // copied or reconfigured here.
            currentFragment = fragment;
        }

        // The callback runs before the transaction, so a supplied new instance is not yet attached
        // when it receives it.
        if (callback != null) {
            callback.onFragmentReady(currentFragment);
        }

        FragmentTransaction transaction = fm.beginTransaction();
        if (transactionAnimStart != -1 && transactionAnimEnd != -1) {
            transaction.setCustomAnimations(transactionAnimStart, transactionAnimEnd, transactionAnimStart, transactionAnimEnd);
        }
        for (Fragment fm_fragment : needHideFragments) {
            transaction.hide(fm_fragment);
        }
        // add stacks the new fragment over the hidden ones, while replace removes every fragment
        // in the container.
        if (isReplace) {
            if (isAdd) {
                transaction.add(containerId, currentFragment, tag);
            } else {
                transaction.replace(containerId, currentFragment, tag);
            }
        } else {
            transaction.show(currentFragment);
        }

        // Back-stack commits are scheduled and throw once the host has saved its state. Any
        // exception is dropped without logging, and the method continues to merge arguments.
        try {
            if (isBackStack) {
                transaction.addToBackStack(null);
                transaction.commit();
            } else {
                transaction.commitAllowingStateLoss();
            }
        } catch (Exception e) {
        }
        // Runs after the commit call. On the main thread the pending transaction has not executed
        // yet, so a new fragment's onCreate still sees these arguments.
        if (currentFragment != null && arguments != null) {
            Bundle args = currentFragment.getArguments();
            if (args != null) {
                args.putAll(arguments);
            } else {
                currentFragment.setArguments(arguments);
            }
        }
        return currentFragment;
    }

    /**
     * replace容器view的fragment,并携带参数
     */
    public static Fragment replaceFragment(FragmentManager fm, int containerId, Fragment fragment, Bundle params) {
        // params are merged before the fragment is added, overwriting equal keys. With null params
        // the fragment's arguments stay unchanged.
        if(fragment != null && params !=null){
            Bundle args = fragment.getArguments();
            if(args !=null){
                args.putAll(params);
            }else {
                fragment.setArguments(params);
            }
        }
        // replace without a tag removes every fragment in the container and runs synchronously.
        // The fragment has a null tag, so the tag-based find, has and hide helpers here never
        // match it.
        fm.beginTransaction().replace(containerId, fragment).commitNowAllowingStateLoss();
        return fragment;
    }

    /**
     * replace容器view的fragment,并携带参数
     */
    public static Fragment replaceFragmentWithAnimation(FragmentManager fm, int containerId, Fragment fragment, Bundle params, int enterAnim, int exitAnim) {
        if(fragment != null && params !=null){
            Bundle args = fragment.getArguments();
            if(args !=null){
                args.putAll(params);
            }else {
                fragment.setArguments(params);
            }
        }
        // The two-argument setCustomAnimations sets only the enter and exit animations and leaves
        // pop animations unset. The fragment is added with no tag.
        fm.beginTransaction().setCustomAnimations(enterAnim,exitAnim).replace(containerId, fragment).commitNowAllowingStateLoss();
        return fragment;
    }

    /**
     * 隐藏container中的某个fragment
     *
     * @return 返回已隐藏的fragment,nullable
     */
    public static Fragment hideFragmentInContainer(FragmentManager fm, int containerId, String tag) {
        Fragment fragment = null;
        List<Fragment> fragmentList = getFragments(fm);
        if (fragmentList == null) {
            return null;
        } else {
            // Returns null both when the manager has no list and when no fragment in the container
            // carries the tag.
            fragment = findFragmentInContainer(fm, containerId, tag);
            if (fragment == null) {
                return null;
            } else {
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.hide(fragment);
                // The hide is committed asynchronously with state loss allowed, so the fragment is
                // still visible when the method returns.
                transaction.commitAllowingStateLoss();
                return fragment;
            }
        }
    }

    public static Fragment hideFragmentByTag(FragmentManager fm, String tag) {
        // Searches by tag across the whole manager, regardless of container or whether the
        // fragment has a view.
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

    public static Fragment findFragmentInContainer(FragmentManager fm, int containerId, String tag) {
        List<Fragment> fragmentList = getFragments(fm);
        Fragment fragment = null;
        if(fragmentList== null){
            return null;
        }
        // No break, so when several fragments in the container share the tag, the last matching
        // one in the list is returned.
        for (Fragment item : fragmentList) {
            if (item != null &&
                    item.getView() != null &&
                    item.getView().getParent() != null &&
                    ((ViewGroup) (item.getView().getParent())).getId() == containerId &&
                    tag.equals(item.getTag())) {
                fragment = item;
            }
        }
        return fragment;
    }

    /**
     * 只能查到加到Activity中的fragment,不过并没有关联到UI树.
     */
    public static Fragment findFragmentByTag(FragmentManager fm, String tag){
        return fm.findFragmentByTag(tag);
    }

    /**
     * 是否存在指定container和tag的fragment
     */
    public static boolean hasFragmentInContainer(FragmentManager fm, int containerId, String tag){
        return findFragmentInContainer(fm,containerId,tag) != null;
    }

    public static boolean hasFragmentByTag(FragmentManager fm, String tag){
        return FragmentSwitchUtil.findFragmentByTag(fm,tag) != null;
    }

    /**
     * Every container scan in this class reads the manager's list through this method.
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
        // class or tag.
        for (Fragment item : fragments) {
            if (item != null &&
                    item.getView() != null &&
                    item.getView().getParent() != null &&
                    ((ViewGroup) (item.getView().getParent())).getId() == layout.getId()) {
                transaction.remove(item);
            }
        }
        // Asynchronous, unlike the synchronous replace helpers, so the fragments are still
        // attached when this method returns.
        transaction.commitAllowingStateLoss();
    }
}
