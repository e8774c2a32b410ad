/*
 * Stand-in for the Baidu map SDK's PoiIndoorResult. The app makes no indoor search, so none is made.
 */
package com.baidu.mapapi.search.poi;

public class PoiIndoorResult {
}
