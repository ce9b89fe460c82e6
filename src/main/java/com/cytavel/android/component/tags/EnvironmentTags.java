/*
 * Holds the log tags, both plain and in the form used as a prefix.
 */
package com.cytavel.android.component.tags;

public class EnvironmentTags {

    /***
     * EnvironmentManager 内部使用的日志标签
     */
    public static final String managerTag = "HLEnvironmentManager";
    /**
     * Adds the separator so that prefixed tags read "HLEnvironmentManager::" followed by a name.
     */
    public static final String managerTagPrefix = managerTag + "::";
}
