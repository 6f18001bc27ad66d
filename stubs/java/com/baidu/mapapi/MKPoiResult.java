// Stand-in for the Baidu Map SDK's MKPoiResult (POI search answer; the app never searches POIs).
package com.baidu.mapapi;

public class MKPoiResult {
}
