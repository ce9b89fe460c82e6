// Stand-in for the renamed Glide 4 (com.bumptech.glideMock; not served), handed on to the served Glide 3.7.0:
// the result of a request that a caller waits for (get() off the main thread).
package com.bumptech.glideMock.request;

import java.util.concurrent.Future;

/**
 * Extends only Future, unlike Glide 4's FutureTarget, which is also a Target.
 */
public interface FutureTarget<R> extends Future<R> {
}
