package com.pubmatic.sdk.openbid.core;

import com.pubmatic.sdk.common.AdSize2;
import com.pubmatic.sdk.common.log.Logger;
import com.pubmatic.sdk.common.utility.ValidationUtils;

import org.json.JSONException;

/**
 * Class defines that ad type of {@link POBRequest} is banner.
 */
public class BannerRequest extends BidRequest {

    /**
     * Never null or empty when built through create(), which rejects both. The array is kept as
     * given, so later writes to a caller's array show up in the request.
     */
    private AdSize2[] sizes;

    /* constructor is private to prevent external class from creating the instance of BannerRequest directly */
    private BannerRequest(String profileId, String publisherId, AdSize2... sizes) {
        super(profileId, publisherId);
        this.sizes = sizes;
    }

    /**
     * Factory method to create instance of {@link BannerRequest}.
     * Returns null if an id or the sizes are missing.
     */
    public static BannerRequest create(String profileId, String publisherId, AdSize2... sizes) {
        // Returns null rather than throwing, so callers must check the result before use.
        if(ValidationUtils.isNullOrEmpty(profileId) || ValidationUtils.isNullOrEmpty(publisherId) || ValidationUtils.isNullOrEmptyArray(sizes)) {
            return null;
        }
        return new BannerRequest(profileId, publisherId, sizes);
    }

    /**
     * Utility Method to build and return list of supported sizes.
     */
    private org.json.a buildFormatsJson() {
        AdSize2[] sizes = getSizes();
        org.json.a sizesArray = new org.json.a();
        for (AdSize2 size : sizes) {
            org.json.b_2 adSizeObject = new org.json.b_2();
            try {
                adSizeObject.put("w", size.getWidth());
                adSizeObject.put("h", size.getHeight());
                sizesArray.H(adSizeObject);
            } catch (JSONException exception) {
                Logger.error("PMBannerImpression", "Error on formatting width/height in ad request.");
            }
        }
        return sizesArray;
    }

    /**
     * This method will generate JSON of OpenRTB Banner impression object.
     */
    @Override
    public org.json.b_2 toJson() {
        org.json.b_2 impressionObject = super.toJson();
        org.json.b_2 bannerObject = new org.json.b_2();

        bannerObject.put("pos", getPosition().getValue());

        // Add all supported sizes for banner impressions
        bannerObject.put("format", buildFormatsJson());

        // "api" is written only for a non-empty list; a null or empty list leaves the key out.
        if (getSupportedApis() != null && !getSupportedApis().isEmpty()) {
            bannerObject.put("api", new org.json.a(getSupportedApis()));
        }

        impressionObject.put("banner", bannerObject);
        // Banner impressions are always sent as non-interstitial.
        impressionObject.put("instl", 0);
        return impressionObject;
    }

    POBRequest.AdPosition getPosition() {
        return adPosition;
    }

    AdSize2[] getSizes() {
        return sizes;
    }

}
