package com.cytavel.bundlelibrary.util;

/**
 * The name the app's callers use for AppInfo (channel, version and app name helpers).
 */
public class AppInfoUtils extends AppInfo {
}
