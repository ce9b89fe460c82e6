package app.talnelio;

import android.os.Build;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

/**
 * Wraps an Activity's existing Window.Callback and forwards every call to it. Where there is no
 * delegate, it returns false or null.
 */
public class ActivityWindowCallback implements Window.Callback{

    private WindowFocusListener listener;

    private Window.Callback delegate;
    private Object activity;
    // Reports only the first focus change
    private boolean notified = true;

    public ActivityWindowCallback(Object activity, Window.Callback delegate, WindowFocusListener listener) {
        this.activity = activity;
        this.delegate = delegate;
        this.listener = listener;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (getDelegate() != null) {
            return getDelegate().dispatchKeyEvent(event);
        }
        return false;
    }

    private Window.Callback getDelegate() {
        return delegate;
    }

    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent event) {
        if (getDelegate() != null) {
            return getDelegate().dispatchKeyShortcutEvent(event);
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (getDelegate() != null) {
            return getDelegate().dispatchTouchEvent(event);
        }
        return false;
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent event) {
        if (getDelegate() != null) {
            return getDelegate().dispatchTrackballEvent(event);
        }
        return false;
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        if (getDelegate() != null) {
            return getDelegate().dispatchGenericMotionEvent(event);
        }
        return false;
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        if (getDelegate() != null) {
            return getDelegate().dispatchPopulateAccessibilityEvent(event);
        }
        return false;
    }

    @Override
    public View onCreatePanelView(int featureId) {
        if (getDelegate() != null) {
            return getDelegate().onCreatePanelView(featureId);
        }
        return null;
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        if (getDelegate() != null) {
            return getDelegate().onCreatePanelMenu(featureId, menu);
        }
        return false;
    }

    @Override
    public boolean onPreparePanel(int featureId, View view, Menu menu) {
        if (getDelegate() != null) {
            return getDelegate().onPreparePanel(featureId, view, menu);
        }
        return false;
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        if (getDelegate() != null) {
            return getDelegate().onMenuOpened(featureId, menu);
        }
        return false;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        if (getDelegate() != null) {
            return getDelegate().onMenuItemSelected(featureId, item);
        }
        return false;
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
        if (getDelegate() != null) {
            getDelegate().onWindowAttributesChanged(attrs);
        }
    }

    @Override
    public void onContentChanged() {
        if (getDelegate() != null) {
            getDelegate().onContentChanged();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The delegate is called first so the page handles focus before the load time is taken.
        if (getDelegate() != null) {
            getDelegate().onWindowFocusChanged(hasFocus);
        }
        // This is not synchronized. Focus callbacks arrive on the main thread.
        if (listener != null && notified) {
            notified = false;
            listener.onPageFocused(hasFocus, this);
        }
    }

    @Override
    public void onAttachedToWindow() {
        if (getDelegate() != null) {
            getDelegate().onAttachedToWindow();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        if (getDelegate() != null) {
            getDelegate().onDetachedFromWindow();
        }
    }

    @Override
    public void onPanelClosed(int featureId, Menu menu) {
        if (getDelegate() != null) {
            getDelegate().onPanelClosed(featureId, menu);
        }
    }

    @Override
    public boolean onSearchRequested() {
        if (getDelegate() != null) {
            return getDelegate().onSearchRequested();
        }
        return false;
    }

    @Override
    public boolean onSearchRequested(SearchEvent searchEvent) {
        if (getDelegate() != null) {
            // Both branches make the same call. The SearchEvent overload exists only from API 23.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return getDelegate().onSearchRequested(searchEvent);
            }
            return getDelegate().onSearchRequested(
                    searchEvent);
        }
        return false;
    }

    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
        if (getDelegate() != null) {
            return getDelegate().onWindowStartingActionMode(callback);
        }
        return null;
    }

    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
        if (getDelegate() != null) {
            // Both branches are the same call. The typed overload exists only from API 23.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return getDelegate().onWindowStartingActionMode(callback, type);
            }
            return getDelegate().onWindowStartingActionMode(
                    callback, type);
        }
        return null;
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
        if (getDelegate() != null) {
            getDelegate().onActionModeStarted(mode);
        }
    }

    @Override
    public void onActionModeFinished(ActionMode mode) {
        if (getDelegate() != null) {
            getDelegate().onActionModeFinished(mode);
        }
    }

    public Object getActivity() {
        return activity;
    }

    /**
     * Changing the page here changes the cache key used on focus, so an entry filed under the old
     * page is no longer found.
     */
    public void setActivity(Object activity) {
        this.activity = activity;
    }
}
