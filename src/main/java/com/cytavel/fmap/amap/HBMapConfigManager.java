/*
 * Holds one process-wide map setting, whether drawing runs asynchronously. The single instance is
 * created lazily by getInstance, and the flag defaults to false until a caller sets it.
 */
package com.cytavel.fmap.amap;

public class HBMapConfigManager {
    private static HBMapConfigManager mInstance;

    private boolean isDrawAsync = false;

    private HBMapConfigManager() {
    }

    public static HBMapConfigManager getInstance() {
        // The instance is built on first call, and the null check is repeated inside the class
        // lock so that callers racing past the outer check do not construct it twice.
        if (mInstance == null) {
            synchronized (HBMapConfigManager.class) {
                if (mInstance == null) {
                    mInstance = new HBMapConfigManager();
                }
            }
        }
        return mInstance;
    }

    public void setDrawAsync(boolean drawAsync) {
        isDrawAsync = drawAsync;
    }

    public boolean isDrawAsync() {
        return isDrawAsync;
    }

}
