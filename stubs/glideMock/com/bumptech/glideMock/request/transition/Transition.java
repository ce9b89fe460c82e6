// Stand-in for the renamed Glide 4 (com.bumptech.glideMock; not served), handed on to the served Glide 3.7.0:
// the animation from the placeholder to the resource (Glide 3 runs none here).
package com.bumptech.glideMock.request.transition;

/**
 * Declares no method, unlike Glide 4's Transition, which declares transition(R, ViewAdapter).
 */
public interface Transition<R> {
}
