/*
 * Empty marker interface, implemented by RewardAdapter; it adds no members.
 */
package com.cytavel.ads.library_ads_base.adapter.banner

interface RewardTag
