// Stand-in for the renamed Glide 4 (com.bumptech.glideMock; not served), handed on to the served Glide 3.7.0:
// the bitmap transformations of a request, applied in the order they were added.
package com.bumptech.glideMock.request;

import android.graphics.Bitmap;

import com.bumptech.glideMock.load.Transformation;
import com.bumptech.glideMock.load.resource.bitmap.CenterCrop;
import com.bumptech.glideMock.load.resource.bitmap.FitCenter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RequestOptions {
    private final List<Transformation<Bitmap>> transformations = new ArrayList<>();

    public static RequestOptions fitCenterTransform() {
        return new RequestOptions().transform(new FitCenter());
    }

    public static RequestOptions centerCropTransform() {
        return new RequestOptions().transform(new CenterCrop());
    }

    public static RequestOptions bitmapTransform(Transformation<Bitmap> transformation) {
        return new RequestOptions().transform(transformation);
    }

    /** Adds to these options and returns them. */
    @SafeVarargs
    public final RequestOptions transform(Transformation<Bitmap>... transformations) {
        // Adds to the earlier transformations, unlike Glide 4, where each transform call replaces
        // the earlier bitmap transformation.
        this.transformations.addAll(Arrays.asList(transformations));
        return this;
    }

    public List<Transformation<Bitmap>> getTransformations() {
        return transformations;
    }
}
