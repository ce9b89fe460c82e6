/*
 * A BaseApiResponse typed to plain Object that adds no members of its own.
 */
package com.cytavel.net.request;

import com.talrelia.cknetworking.api.BaseApiResponse;

public class DefaultRequest extends BaseApiResponse<Object> {
}
