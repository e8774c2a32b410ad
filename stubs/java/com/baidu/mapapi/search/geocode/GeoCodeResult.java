/*
 * Stand-in for the Baidu map SDK's GeoCodeResult. The app asks only for reverse geocoding, so no
 * forward result is ever made.
 */
package com.baidu.mapapi.search.geocode;

public class GeoCodeResult {
}
