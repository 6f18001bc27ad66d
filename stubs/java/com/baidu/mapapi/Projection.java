// Stand-in for the Baidu Map SDK's Projection: converts map points to the MapView's pixels and back.
package com.baidu.mapapi;

import android.graphics.Point;

public interface Projection {

	Point toPixels(GeoPoint in, Point out);

	GeoPoint fromPixels(int x, int y);
}
