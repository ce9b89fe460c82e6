/*
 * Single static check for whether an answer can be handled; with validateResponse false any
 * non-null answer passes, whatever its code.
 */
package com.cytavel.net;

import com.talrelia.cknetworking.api.BaseApiResponse;

/**
 * Whether a legacy API answer counts as a success: there must be an answer, and when the caller
 * validates it, its code must be 0.
 */
public final class ResultUtils {

    private ResultUtils() {
    }

    public static boolean isSuccess(BaseApiResponse response, boolean validateResponse) {
        if (response == null) {
            return false;
        }
        return !validateResponse || response.getCode() == 0;
    }
}
