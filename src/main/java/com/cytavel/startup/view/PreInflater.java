/*
 * Inflates registered layouts on one background thread and stores the results in ViewCache under
 * each item's name, so later code can take a ready view instead of inflating on the main thread.
 * Items are added to a shared list, and nothing is inflated until setEnabled(true). After that,
 * preInflateAll submits every item and preInflate submits a single one. Each inflation goes
 * through a LayoutInflater subclass that looks up bare tag names in common framework packages.
 */
package com.cytavel.startup.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 视图预加载器
 * 预加载子线程加载view的缓存，视图需要使用直接从缓存取，节省主线程viewInflate耗时
 */
public class PreInflater {

    public static final String NEW_HOME_FRAGMENT = "newHomeFragment";
    public static final String HOME_GRID_ITEM = "HomeGirdItem";
    public static final String TAB_VIEW_ITEM = "tabViewItem";
    public static final String TAB_VIEW_PARENT = "tabViewParent";
    public static final String NEW_HOME_TOP_ENTER = "newHomeTopEnter";

    private static PreInflater instance;

    /**
     * Copy-on-write so items can be added while preInflateAll is iterating.
     */
    public List<ViewItem> items;

    private boolean enabled;
    private ExecutorService executor;

    private PreInflater() {
        this.items = new CopyOnWriteArrayList<>();
        this.enabled = false;
        // A single thread runs inflations one at a time, in submission order.
        this.executor = Executors.newSingleThreadExecutor();
    }

    public static PreInflater getInstance() {
        if (instance == null) {
            synchronized (PreInflater.class) {
                if (instance == null) {
                    instance = new PreInflater();
                }
            }
        }
        return instance;
    }

    public PreInflater add(ViewItem item) {
        this.items.add(item);
        return this;
    }

    public void preInflateAll(Context context) {
        inflateAll(context);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void preInflate(Context context, ViewItem item) {
        inflateIfNeeded(context, item);
    }

    private void inflateAll(Context context) {
        if (items != null && !items.isEmpty() && enabled) {
            for (ViewItem item : items) {
                inflateIfNeeded(context, item);
            }
        }
    }

    private void inflateIfNeeded(Context context, ViewItem item) {
        // Items without a layout resource id are ignored.
        if (item == null || item.layoutRes == 0) {
            return;
        }
        // The inflated flag is true only while an inflation runs, so the same item can be inflated
        // again later, adding another view to its cache entry.
        if (!item.isInflated() && enabled) {
            submitInflate(context, item);
        }
    }

    private void markInflating(ViewItem item) {
        item.setInflated(true);
    }

    private void finishInflate(ViewItem item, boolean success) {
        item.setInflated(false);
        if (success) {
            ViewCache.getInstance().release(item.name, item.view);
        }
    }

    private void submitInflate(Context context, ViewItem item) {
        executor.execute(() -> doInflate(item, context));
    }

    private void doInflate(ViewItem item, Context context) {
        if (item.isInflated() || item.isInflating()) {
            return;
        }
        try {
            markInflating(item);
            // attachToRoot is false, so the parent only supplies layout parameters and the view is
            // not added to it.
            item.view = new CachedInflater(context).inflate(item.layoutRes, item.parent, false);
            finishInflate(item, true);
        } catch (RuntimeException e) {
            // A RuntimeException during inflation clears the flag and caches nothing.
            finishInflate(item, false);
        }
    }

    public void clearCache() {
        ViewCache.getInstance().clear();
    }

    private static class CachedInflater extends LayoutInflater {

        private static final String[] PACKAGE_PREFIXES = new String[]{
                "android.widget.",
                "android.webkit.",
                "android.app."
        };

        CachedInflater(Context context) {
            super(context);
        }

        @Override
        public LayoutInflater cloneInContext(Context newContext) {
            // Cloning keeps the subclass, so child and included layouts use the same lookup.
            return new CachedInflater(newContext);
        }

        @Override
        protected View onCreateView(String name, AttributeSet attrs) throws ClassNotFoundException {
            // Bare tag names are tried against each prefix in order, and a missing class moves on
            // to the next prefix; if none match, the base LayoutInflater falls back to
            // android.view.
            for (String prefix : PACKAGE_PREFIXES) {
                try {
                    View view = createView(name, prefix, attrs);
                    if (view != null) {
                        return view;
                    }
                } catch (ClassNotFoundException ignored) {
                }
            }
            return super.onCreateView(name, attrs);
        }
    }

}
