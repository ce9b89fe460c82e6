package com.cytavel.ads.networks;

import android.app.Activity;
import android.content.Context;

import com.cytavel.ads.library_ads_base.adapter.banner.RewardAdSource;
import com.cytavel.ads.library_ads_base.adapter.base.AdRequester;
import com.cytavel.ads.library_ads_base.adapter.callback.AdLoadRequest;
import com.cytavel.ads.library_ads_base.adapter.feed.AdRewardRequester;
import com.cytavel.ads.library_ads_base.adapter.reward.FeedAdSource;
import com.cytavel.ads.library_ads_base.adapter.splash.SplashAdSource;
import com.cytavel.ads.library_ads_base.common.AdsConstants;
import com.cytavel.ads.library_ads_base.spi.AdConfig;
import com.cytavel.ads.library_ads_base.spi.AdLoadListener;
import com.cytavel.ads.library_ads_base.spi.AdProvider;

/**
 * Stand-in for a third-party ad network's adapter module (Pangolin, Tencent GDT): the networks are
 * ad services and are not rebuilt. Initialising succeeds; every ad request starts and then answers
 * "no fill" (AdsConstants.ERROR_NO_FILL), so the SDK's loaders and bidding run to their empty result.
 */
public class NoFillAdProvider implements AdProvider {
    static final String NO_FILL = "no fill";

    @Override
    public void setDebug(boolean debug) {
    }

    @Override
    public void load(Context context, AdLoadListener callback, AdConfig config) {
        callback.onLoaded();
    }

    @Override
    public SplashAdSource getSplashAdapter(Activity activity) {
        return new NoFillSources.Splash();
    }

    @Override
    public RewardAdSource getBannerAdapter(Activity activity) {
        return new NoFillSources.Reward();
    }

    @Override
    public FeedAdSource getRewardAdapter(Activity activity) {
        return new NoFillSources.Feed();
    }

    @Override
    public AdRewardRequester getFeedAdapter(Activity activity) {
        return new NoFillSources.Interstitial();
    }

    @Override
    public AdLoadRequest getNativeAdapter(Activity activity) {
        return new NoFillSources.Native();
    }

    @Override
    public AdRequester getInterstitialAdapter(Activity activity) {
        return new NoFillSources.Splash2();
    }

    static int noFillCode() {
        return AdsConstants.ERROR_NO_FILL;
    }
}
