// Stand-in for the renamed Glide 4 (com.bumptech.glideMock; not served), handed on to the served Glide 3.7.0:
// how soon a request runs.
package com.bumptech.glideMock;

public enum Priority {
    /**
     * Only IMMEDIATE exists here; Glide 4 also has HIGH, NORMAL and LOW.
     */
    IMMEDIATE
}
