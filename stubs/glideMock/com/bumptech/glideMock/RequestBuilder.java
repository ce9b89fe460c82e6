// Stand-in for the renamed Glide 4 RequestBuilder (not served): keeps the model and the options, then builds the
// matching Glide 3 request (drawable, bitmap, GIF or source file) and runs it into a target or a future.
package com.bumptech.glideMock;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.model.stream.StreamModelLoader;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glideMock.load.DataSource;
import com.bumptech.glideMock.load.Transformation;
import com.bumptech.glideMock.load.engine.GlideException;
import com.bumptech.glideMock.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glideMock.load.resource.gif.GifDrawable;
import com.bumptech.glideMock.request.FutureTarget;
import com.bumptech.glideMock.request.RequestListener;
import com.bumptech.glideMock.request.RequestOptions;
import com.bumptech.glideMock.request.target.CustomViewTarget;
import com.bumptech.glideMock.request.target.Target;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

@SuppressWarnings({"unchecked", "rawtypes"})
public final class RequestBuilder<T> {
    enum Kind { DRAWABLE, BITMAP, GIF, FILE }

    /** Serves nothing but what the caches already hold: the source fetch always fails. */
    private static final StreamModelLoader<Object> CACHE_ONLY = (model, width, height) -> new DataFetcher<InputStream>() {
        @Override public InputStream loadData(Priority priority) throws IOException {
            throw new IOException("only from cache: " + model);
        }
        @Override public void cleanup() { }
        @Override public String getId() { return String.valueOf(model); }
        @Override public void cancel() { }
    };

    private final RequestManager requestManager;
    private final Kind kind;
    private Object model;
    private boolean onlyFromCache;
    private int placeholderId;
    private Drawable placeholder;
    private int errorId;
    private Drawable error;
    private final List<Transformation<Bitmap>> transformations = new ArrayList<>();
    private RequestListener<T> listener;
    private int overrideWidth;
    private int overrideHeight;
    private com.bumptech.glideMock.Priority priority;
    private com.bumptech.glideMock.load.engine.DiskCacheStrategy diskCacheStrategy;

    RequestBuilder(RequestManager requestManager, Kind kind) {
        this.requestManager = requestManager;
        this.kind = kind;
    }

    public RequestBuilder<T> load(String url) {
        model = url;
        return this;
    }

    public RequestBuilder<T> load(Integer resourceId) {
        model = resourceId;
        return this;
    }

    public RequestBuilder<T> apply(RequestOptions options) {
        // Only the options' transformations are read; Glide 4 also applies every other setting the
        // options carry, such as placeholders or cache strategy.
        transformations.addAll(options.getTransformations());
        return this;
    }

    public RequestBuilder<T> onlyRetrieveFromCache(boolean onlyFromCache) {
        this.onlyFromCache = onlyFromCache;
        return this;
    }

    public RequestBuilder<T> placeholder(int resourceId) {
        placeholderId = resourceId;
        return this;
    }

    public RequestBuilder<T> placeholder(Drawable drawable) {
        placeholder = drawable;
        return this;
    }

    public RequestBuilder<T> error(int resourceId) {
        errorId = resourceId;
        return this;
    }

    public RequestBuilder<T> error(Drawable drawable) {
        error = drawable;
        return this;
    }

    public RequestBuilder<T> listener(RequestListener<T> listener) {
        this.listener = listener;
        return this;
    }

    public RequestBuilder<T> override(int width, int height) {
        overrideWidth = width;
        overrideHeight = height;
        return this;
    }

    public RequestBuilder<T> priority(com.bumptech.glideMock.Priority priority) {
        this.priority = priority;
        return this;
    }

    public RequestBuilder<T> diskCacheStrategy(com.bumptech.glideMock.load.engine.DiskCacheStrategy strategy) {
        this.diskCacheStrategy = strategy;
        return this;
    }

    /** Loads into the caches only, at the given size. */
    public void preload(int width, int height) {
        request(null).preload(width, height);
    }

    public <Y extends Target<T>> Y into(Y target) {
        com.bumptech.glide.request.target.Target glideTarget = target instanceof CustomViewTarget
                ? new ViewAdapter(((CustomViewTarget) target).getView(), target)
                : new SimpleAdapter(target);
        // A file request here and in submit() never goes through request(), so the listener,
        // placeholders, override, priority and cache strategy are not applied, while Glide 4 still
        // applies them to a file load.
        if (kind == Kind.FILE) {
            typed().downloadOnly(glideTarget);
        } else {
            request(target).into(glideTarget);
        }
        return target;
    }

    public FutureTarget<T> submit() {
        int size = com.bumptech.glide.request.target.Target.SIZE_ORIGINAL;
        com.bumptech.glide.request.FutureTarget future =
                kind == Kind.FILE ? typed().downloadOnly(size, size) : request(null).into(size, size);
        return new FutureAdapter<>(future);
    }

    private DrawableTypeRequest<Object> typed() {
        com.bumptech.glide.RequestManager manager = requestManager.manager;
        return onlyFromCache ? manager.using(CACHE_ONLY).load(model) : manager.load(model);
    }

    private GenericRequestBuilder request(Target<T> target) {
        DrawableTypeRequest<Object> typed = typed();
        com.bumptech.glide.load.Transformation<Bitmap>[] glideTransformations = glideTransformations();
        GenericRequestBuilder request;
        if (kind == Kind.BITMAP) {
            request = glideTransformations.length == 0 ? typed.asBitmap() : typed.asBitmap().transform(glideTransformations);
        } else if (kind == Kind.GIF) {
            request = glideTransformations.length == 0 ? typed.asGif() : typed.asGif().transformFrame(glideTransformations);
        } else {
            request = glideTransformations.length == 0 ? typed : typed.bitmapTransform(glideTransformations);
        }
        if (placeholderId != 0) request.placeholder(placeholderId);
        if (placeholder != null) request.placeholder(placeholder);
        if (errorId != 0) request.error(errorId);
        if (error != null) request.error(error);
        if (listener != null) request.listener(new ListenerAdapter(target));
        // The override is dropped unless both sizes are positive, so Glide 4's SIZE_ORIGINAL
        // (Integer.MIN_VALUE), which Glide 4 takes as the source's full size, has no effect here.
        if (overrideWidth > 0 && overrideHeight > 0) request.override(overrideWidth, overrideHeight);
        if (priority != null) request.priority(Priority.valueOf(priority.name()));
        if (diskCacheStrategy != null) request.diskCacheStrategy(diskCacheStrategy.glide);
        return request;
    }

    private com.bumptech.glide.load.Transformation<Bitmap>[] glideTransformations() {
        BitmapPool pool = com.bumptech.glide.Glide.get(requestManager.context).getBitmapPool();
        List<com.bumptech.glide.load.Transformation<Bitmap>> list = new ArrayList<>();
        for (Transformation<Bitmap> transformation : transformations) {
            // A transformation that is not a BitmapTransformation makes this cast throw
            // ClassCastException, whereas Glide 4 takes any Transformation<Bitmap>.
            list.add(new GlideTransformation(pool, (BitmapTransformation) transformation));
        }
        return list.toArray(new com.bumptech.glide.load.Transformation[0]);
    }

    /** Glide 3 hands a GIF as its own GifDrawable; the callers know this package's. */
    static Object fromGlide(Object resource) {
        if (resource instanceof com.bumptech.glide.load.resource.gif.GifDrawable && !(resource instanceof GifDrawable)) {
            return new GifDrawable((com.bumptech.glide.load.resource.gif.GifDrawable) resource);
        }
        return resource;
    }

    /** Runs a transformation of this package inside Glide 3; its cache id is the digest of its key. */
    private static final class GlideTransformation extends com.bumptech.glide.load.resource.bitmap.BitmapTransformation {
        private final BitmapTransformation transformation;
        private final String id;

        GlideTransformation(BitmapPool pool, BitmapTransformation transformation) {
            super(pool);
            this.transformation = transformation;
            this.id = transformation.cacheId();
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            return transformation.transform(new com.bumptech.glideMock.load.engine.bitmap_recycle.BitmapPool(pool), toTransform, outWidth, outHeight);
        }

        @Override
        public String getId() {
            return id;
        }
    }

    private final class ListenerAdapter implements com.bumptech.glide.request.RequestListener<Object, Object> {
        private final Target<T> target;

        ListenerAdapter(Target<T> target) {
            this.target = target;
        }

        @Override
        public boolean onException(Exception e, Object model, com.bumptech.glide.request.target.Target<Object> t, boolean isFirstResource) {
            return listener.onLoadFailed(new GlideException("Failed to load " + model, e), model, target, isFirstResource);
        }

        @Override
        public boolean onResourceReady(Object resource, Object model, com.bumptech.glide.request.target.Target<Object> t,
                                       boolean isFromMemoryCache, boolean isFirstResource) {
            // Every load not served from the memory cache is reported as REMOTE, even one read
            // from the disk cache or a local resource; Glide 4 tells those apart.
            DataSource source = isFromMemoryCache ? DataSource.MEMORY_CACHE : DataSource.REMOTE;
            return listener.onResourceReady((T) fromGlide(resource), model, target, source, isFirstResource);
        }
    }

    private static final class SimpleAdapter extends com.bumptech.glide.request.target.SimpleTarget<Object> {
        private final Target target;

        SimpleAdapter(Target target) {
            this.target = target;
        }

        @Override public void onLoadStarted(Drawable placeholder) { target.onLoadStarted(placeholder); }
        @Override public void onLoadFailed(Exception e, Drawable errorDrawable) { target.onLoadFailed(errorDrawable); }
        @Override public void onLoadCleared(Drawable placeholder) { target.onLoadCleared(placeholder); }
        @Override public void onResourceReady(Object resource, GlideAnimation<? super Object> animation) {
            target.onResourceReady(fromGlide(resource), null);
        }
    }

    /** Sized by the view, as Glide 3 sizes its view targets. */
    private static final class ViewAdapter extends com.bumptech.glide.request.target.ViewTarget<View, Object> {
        private final Target target;

        ViewAdapter(View view, Target target) {
            super(view);
            this.target = target;
        }

        @Override public void onLoadStarted(Drawable placeholder) { target.onLoadStarted(placeholder); }
        @Override public void onLoadFailed(Exception e, Drawable errorDrawable) { target.onLoadFailed(errorDrawable); }
        @Override public void onLoadCleared(Drawable placeholder) { target.onLoadCleared(placeholder); }
        @Override public void onResourceReady(Object resource, GlideAnimation<? super Object> animation) {
            target.onResourceReady(fromGlide(resource), null);
        }
    }

    private static final class FutureAdapter<R> implements FutureTarget<R> {
        private final com.bumptech.glide.request.FutureTarget<?> future;

        FutureAdapter(com.bumptech.glide.request.FutureTarget<?> future) {
            this.future = future;
        }

        @Override public boolean cancel(boolean mayInterruptIfRunning) { return future.cancel(mayInterruptIfRunning); }
        @Override public boolean isCancelled() { return future.isCancelled(); }
        @Override public boolean isDone() { return future.isDone(); }
        @Override public R get() throws InterruptedException, ExecutionException {
            return (R) fromGlide(future.get());
        }
        @Override public R get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
            return (R) fromGlide(future.get(timeout, unit));
        }
    }
}
