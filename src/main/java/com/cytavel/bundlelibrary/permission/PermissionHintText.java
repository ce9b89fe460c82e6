/*
 * Builds a multi-line explanation for a set of Android permission names from string resources. The
 * varargs overload wraps its arguments in a list and delegates to the list overload. That overload
 * checks four permissions in a fixed order and appends the matching resource text for each one,
 * followed by a newline.
 */
package com.cytavel.bundlelibrary.permission;

import android.Manifest;
import android.content.Context;

import com.cytavel.bundlelibrary.R;

import java.util.Arrays;
import java.util.List;

public class PermissionHintText {
    public static String getHintMessage(Context context, String... permissions) {
        return getHintMessage(context, Arrays.asList(permissions));
    }

    public static String getHintMessage(Context context, List<String> permissions) {
        StringBuilder message = new StringBuilder();
        // Output order follows these checks, not the input order. A duplicate entry adds nothing
        // extra, and unrelated permissions are ignored. An empty or unmatched list returns an
        // empty string, and any non-empty result ends with a newline.
        if (permissions.contains(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            message.append(context.getString(R.string.app_permission_read_storage_hint_1));
            message.append("\n");
        }
        if (permissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            message.append(context.getString(R.string.app_permission_write_storage_hint_1));
            message.append("\n");
        }
        if (permissions.contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
            message.append(context.getString(R.string.app_permission_fine_location_hint_1));
            message.append("\n");
        }
        if (permissions.contains(Manifest.permission.READ_PHONE_STATE)) {
            message.append(context.getString(R.string.app_permission_read_phone_state_hint_1));
            message.append("\n");
        }
        return message.toString();
    }
}
