/*
 * Empty marker interface, implemented by SplashAdapter; it adds no members.
 */
package com.cytavel.ads.library_ads_base.adapter.splash

interface SplashTag
