// Stand-in for AndEngine's RatioResolutionPolicy (nothing is drawn, so the surface is not resized).
package org.andengine.engine.options.resolutionpolicy;

public class RatioResolutionPolicy {

    public RatioResolutionPolicy(final float pWidthRatio, final float pHeightRatio) {
    }
}
