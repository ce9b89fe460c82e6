// Stand-in for the renamed Glide 4 (com.bumptech.glideMock; not served), handed on to the served Glide 3.7.0:
// an animated GIF; a view of the GIF that Glide 3 decoded, sharing its frames.
package com.bumptech.glideMock.load.resource.gif;

public class GifDrawable extends com.bumptech.glide.load.resource.gif.GifDrawable {
    public GifDrawable(com.bumptech.glide.load.resource.gif.GifDrawable decoded) {
        super(decoded, decoded.getFirstFrame(), decoded.getFrameTransformation());
    }
}
