/*
 * Subclasses report whether ads should be personalized.
 */
package com.cytavel.ads.config

abstract class AdPersonalConfig {

    abstract fun isPersonalized(): Boolean
}
