/*
 * Base for load results; subclasses expose the list of items that a load produced.
 */
package com.cytavel.bundlelibrary.cacheloader.model.entity;

import com.cytavel.bundlelibrary.cacheloader.CacheItem;

import java.util.List;

public abstract class LoaderResult<Item extends CacheItem> {

    public abstract List<Item> getResult();
}
