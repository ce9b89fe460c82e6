/*
 * Lets a template receive the manager that creates its ad renderers.
 */
package com.cytavel.ads.template.adv

import com.cytavel.ads.template.manager.HBNativeUnifiedAdManager

interface IHBNativeUnifiedAd {
    fun bindHBNativeUnifiedAdManager(hbNativeUnifiedAdManager: HBNativeUnifiedAdManager?)
}
