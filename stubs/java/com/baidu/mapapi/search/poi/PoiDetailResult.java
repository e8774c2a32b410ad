/*
 * Stand-in for the Baidu map SDK's PoiDetailResult. The app asks for no details, so none is made.
 */
package com.baidu.mapapi.search.poi;

public class PoiDetailResult {
}
