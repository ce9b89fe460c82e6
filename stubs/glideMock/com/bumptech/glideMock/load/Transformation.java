// Stand-in for the renamed Glide 4 (com.bumptech.glideMock; not served), handed on to the served Glide 3.7.0:
// a change applied to a decoded resource (see load.resource.bitmap.BitmapTransformation).
package com.bumptech.glideMock.load;

/**
 * Declares no transform method, unlike Glide 4's Transformation, which declares transform(Context,
 * Resource<T>, int, int).
 */
public interface Transformation<T> extends Key {
}
