package com.cytavel.ads.networks;

import com.cytavel.ads.library_ads_base.adapter.banner.RewardAdSource;
import com.cytavel.ads.library_ads_base.adapter.base.AdRequester;
import com.cytavel.ads.library_ads_base.adapter.callback.AdLoadRequest;
import com.cytavel.ads.library_ads_base.adapter.feed.AdRewardRequester;
import com.cytavel.ads.library_ads_base.adapter.reward.FeedAdSource;
import com.cytavel.ads.library_ads_base.adapter.splash.SplashAdSource;
import com.cytavel.ads.library_ads_base.core.ActionAd;
import com.cytavel.ads.library_ads_base.core.AdCallback;
import com.cytavel.ads.library_ads_base.core.AdRequestInfo;
import com.cytavel.ads.library_ads_base.core.ExposureCallback;
import com.cytavel.ads.library_ads_base.core.ExtendedAdCallback;
import com.cytavel.ads.library_ads_base.core.InterstitialAd;
import com.cytavel.ads.library_ads_base.core.ListenedAd;
import com.cytavel.ads.library_ads_base.core.LoadCallback;
import com.cytavel.ads.library_ads_base.core.NativeAd;
import com.cytavel.ads.library_ads_base.core.ResultCallback;
import com.cytavel.ads.library_ads_base.core.SplashAd;
import com.cytavel.ads.library_ads_base.core.ViewAd;

import java.util.List;

/** The ad sources of the network stand-in (see NoFillAdProvider): each request starts, then has no fill. */
final class NoFillSources {
    private NoFillSources() {
    }

    static final class Splash implements SplashAdSource {
        @Override public void prepare() { }
        @Override public void request(AdRequestInfo reqInfo, AdCallback<ViewAd> callback) {
            callback.onStart();
            callback.onFailure(NoFillAdProvider.noFillCode(), NoFillAdProvider.NO_FILL);
        }
        @Override public void dispose() { }
    }

    static final class Reward implements RewardAdSource {
        @Override public void prepare() { }
        @Override public void request(AdRequestInfo reqInfo, ExtendedAdCallback<ActionAd> callback) {
            callback.onStart();
            callback.onFailure(NoFillAdProvider.noFillCode(), NoFillAdProvider.NO_FILL);
        }
        @Override public void dispose() { }
    }

    static final class Feed implements FeedAdSource {
        @Override public void prepare() { }
        @Override public void request(AdRequestInfo reqInfo, AdCallback<List<ListenedAd>> callback) {
            callback.onStart();
            callback.onFailure(NoFillAdProvider.noFillCode(), NoFillAdProvider.NO_FILL);
        }
        @Override public void dispose() { }
    }

    static final class Interstitial implements AdRewardRequester {
        @Override public void request(AdRequestInfo requestInfo, ExposureCallback<InterstitialAd> callback) {
            callback.onStart();
            callback.onFailure(NoFillAdProvider.noFillCode(), NoFillAdProvider.NO_FILL);
        }
    }

    static final class Native implements AdLoadRequest {
        @Override public void load(AdRequestInfo requestInfo, ResultCallback<NativeAd> callback) {
            callback.onStart();
            callback.onFailure(NoFillAdProvider.noFillCode(), NoFillAdProvider.NO_FILL);
        }
    }

    static final class Splash2 implements AdRequester {
        @Override public void request(AdRequestInfo requestInfo, LoadCallback<SplashAd> callback) {
            callback.onStart();
            callback.onFailure(NoFillAdProvider.noFillCode(), NoFillAdProvider.NO_FILL);
        }
        @Override public void cancel() { }
    }
}
