package com.zenrafen.player.ad

import android.content.Context
import com.facebook.ads.AdSize
import com.facebook.ads.InstreamVideoAdView

/**
 * Audience Network's in-stream video ad as the view that FacebookInStreamAds puts over the player.
 */
class FacebookInstreamVideoAdView(context: Context, placementId: String?, adSize: AdSize?) :
    InstreamVideoAdView(context, placementId, adSize)
