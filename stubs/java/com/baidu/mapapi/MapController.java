// Stand-in for the Baidu Map SDK's MapController: sets the centre and zoom of its MapView.
package com.baidu.mapapi;

public class MapController {

	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setZoom(int z) {
		mapView.moveTo(null, z);
	}

	public void setCenter(GeoPoint p) {
		mapView.moveTo(p, mapView.getZoomLevel());
	}

	public void animateTo(GeoPoint p) {
		mapView.moveTo(p, mapView.getZoomLevel());
	}
}
