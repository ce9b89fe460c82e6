/*
 * Keeps the package name and stage passed in by a subclass, where getH5Url implementations can
 * read them when they build the page address.
 */
package com.cytavel.gateway.core.env;

/**
 * The H5 side of a business line's environment: the base address of its web pages in one stage.
 */
public abstract class BaseH5Environment {

    protected final String packageName;
    protected final String environment;

    public BaseH5Environment(String packageName, String environment) {
        this.packageName = packageName;
        this.environment = environment;
    }

    public abstract String getH5Url();
}
