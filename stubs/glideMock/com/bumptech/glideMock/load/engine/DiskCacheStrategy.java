// Stand-in for the renamed Glide 4 (com.bumptech.glideMock; not served), handed on to the served Glide 3.7.0:
// what a request keeps on disk (the fetched data, the decoded result, both or none).
package com.bumptech.glideMock.load.engine;

public final class DiskCacheStrategy {
    /**
     * Only DATA is defined, unlike Glide 4, which also has ALL, NONE, RESOURCE and AUTOMATIC.
     */
    public static final DiskCacheStrategy DATA = new DiskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE);

    public final com.bumptech.glide.load.engine.DiskCacheStrategy glide;

    private DiskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy glide) {
        this.glide = glide;
    }
}
