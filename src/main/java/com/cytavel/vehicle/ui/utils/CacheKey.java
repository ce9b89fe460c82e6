/*
 * A Glide disk-cache key made of a URL string and a signature key. The digest and the
 * equals/hashCode pair both use exactly these two parts, so two loads of the same URL with equal
 * signatures share one cache entry.
 */
package com.cytavel.vehicle.ui.utils;

import com.bumptech.glide.load.Key;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

/**
 * The disk-cache key of an image loaded from a URL: the URL's bytes followed by the load's signature, as
 * Glide keys the original source data of a load.
 */
public class CacheKey implements Key {
    private final String id;
    private final Key signature;

    public CacheKey(String id, Key signature) {
        this.id = id;
        this.signature = signature;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) throws UnsupportedEncodingException {
        // The id goes in first and the signature second, so the pair digests differently from the
        // same parts in the other order. STRING_CHARSET_NAME is the charset constant that Key
        // declares.
        messageDigest.update(id.getBytes(STRING_CHARSET_NAME));
        signature.updateDiskCacheKey(messageDigest);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CacheKey)) {
            return false;
        }
        CacheKey other = (CacheKey) o;
        return id.equals(other.id) && signature.equals(other.signature);
    }

    @Override
    public int hashCode() {
        // Keeps hashCode consistent with equals, since both depend only on id and signature.
        return 31 * id.hashCode() + signature.hashCode();
    }
}
