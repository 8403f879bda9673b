/*
 * Stand-in for the ad dialog library com.uuch.adlibrary (transformer.DepthPageTransformer), not served: hands on
 * to the served ViewPagerTransforms DepthPageTransformer (an androidx ViewPager.PageTransformer once jetified).
 */
package com.uuch.adlibrary.transformer;

public class DepthPageTransformer extends com.ToxicBakery.viewpager.transforms.DepthPageTransformer {
}
