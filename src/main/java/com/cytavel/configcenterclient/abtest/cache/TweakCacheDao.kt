/*
 * Declares storage for TweakCache rows addressed by the moduleCode and keyCode pair; queryByKey
 * returns null when no row matches.
 */
package com.cytavel.configcenterclient.abtest.cache

interface TweakCacheDao {

    /**
     * 写入
     */
    fun insert(tweakCache: TweakCache): Long

    /**
     * 查询
     */
    fun queryByKey(moduleCode: String, keyCode: String): TweakCache?

    /**
     * 更新
     */
    fun update(tweakCache: TweakCache): Int

    /**
     * 删除
     */
    fun remove(moduleCode: String, keyCode: String)
}
