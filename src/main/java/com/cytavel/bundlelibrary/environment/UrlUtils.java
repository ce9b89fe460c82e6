/*
 * Static helpers that forward URL building to the H5Environment singleton, append query pairs,
 * clear WebView cache data and trim strings.
 */
package com.cytavel.bundlelibrary.environment;

import android.content.Context;
import android.text.TextUtils;

import com.cytavel.publicbundle.util.FileUtils;

import java.io.File;

@Deprecated
public class UrlUtils {

    public static String buildIndexUrl(String templateUrl) {
        return H5Environment.getInstance().buildIndexUrl(templateUrl);
    }

    public static String buildActivityUrl(String templateUrl) {
        return H5Environment.getInstance().buildActivityUrl(templateUrl);
    }

    public static String buildRootUrl(String templateUrl) {
        return H5Environment.getInstance().buildRootUrl(templateUrl);
    }

    public static String buildArticleUrl(String articleUrl) {
        return H5Environment.getInstance().buildArticleUrl(articleUrl);
    }


    public static String addAccessOrigin(String url, String appName) {
        // The key is "accessOrign" as written.
        return appendParams(url, "accessOrign", appName);
    }

    /**
     * Params are key, value pairs. An empty url gives "", null params return url unchanged, and an
     * odd count throws. Example: "a/b" with k,v,x,y gives "a/b?k=v&x=y".
     */
    public static String appendParams(String url, String... params) {
        if (TextUtils.isEmpty(url)) return "";
        if (params == null) return url;
        if (params.length % 2 != 0) throw new IllegalArgumentException("params must be: \"key,value,key,value...\"");

        StringBuilder query = new StringBuilder();
        // If url already has a query, every pair, the first included, is joined with "&".
        boolean firstWordIsQuestMark = !url.contains("?");
        for (int i = 0, length = params.length; i < length; i += 2) {

            if (firstWordIsQuestMark && i == 0) {
                query.append("?").append(params[i]).append("=").append(params[i + 1]);
            } else {
                query.append("&").append(params[i]).append("=").append(params[i + 1]);
            }

        }
        return url + query.toString();
    }

    /**
     * Database deletion errors are caught and printed; the cache directory is handed to FileUtils
     * afterwards.
     */
    public static void clearWebCache(Context context) {
        try {
            context.deleteDatabase("webview.db");
            context.deleteDatabase("webviewCache.db");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String cacheDir = context.getCacheDir().getAbsolutePath();
        FileUtils.deleteFile(new File(cacheDir + "/webviewCache"));
        FileUtils.deleteFile(cacheDir);
    }

    public static String dropFirstFive(String image) {
        // Throws StringIndexOutOfBoundsException when the string is shorter than five characters.
        return image.substring(5, image.length());
    }
}
