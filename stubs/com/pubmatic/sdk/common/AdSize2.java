// Stand-in for the PubMatic OpenBid SDK (not served by any registry; an ad service): a banner size
// in dip.
package com.pubmatic.sdk.common;

public class AdSize2 {
    public static final AdSize2 BANNER_SIZE_320x50 = new AdSize2(320, 50);

    private final int width;
    private final int height;

    public AdSize2(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
