/*
 * Base for configuration objects that carry a prefix and a name. Subclasses provide the prefix,
 * base prefix and suffix strings. Each of the three with methods returns its hook's string
 * followed by the value passed in. The constructor stores both fields before calling load.
 */
package com.cytavel.android.component.prefix;

import com.cytavel.android.component.environment2.EnvironmentConfig;

public abstract class PrefixedName implements EnvironmentConfig {

    protected String prefix;

    protected String name;

    public PrefixedName(String prefix, String name) {
        this.prefix = prefix;
        this.name = name;
        // load runs before any subclass constructor body, so a subclass's own fields still hold
        // their default values while it runs; prefix and name are already set.
        load();
    }

    public abstract String prefix();

    protected abstract String basePrefix();

    public abstract String suffix();

    /**
     * For example, with basePrefix returning "a." and value "x", the result is "a.x"; a null from
     * the hook would become the text "null".
     */
    public String withBasePrefix(String value) {
        StringBuilder builder = new StringBuilder();
        return builder.append(basePrefix()).append(value).toString();
    }

    public String withPrefix(String value) {
        StringBuilder builder = new StringBuilder();
        return builder.append(prefix()).append(value).toString();
    }

    public String withSuffix(String value) {
        StringBuilder builder = new StringBuilder();
        return builder.append(suffix()).append(value).toString();
    }
}
