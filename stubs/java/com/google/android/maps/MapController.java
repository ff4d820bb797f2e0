// Stand-in for the Google Maps v1 add-on (com.google.android.maps), which no registry serves.
// Keeps the map's zoom level and centre; there is no map to move.
package com.google.android.maps;

public class MapController {
	private int zoom;
	private GeoPoint center;

	public int setZoom(int zoomLevel) {
		zoom = Math.max(1, Math.min(21, zoomLevel));
		return zoom;
	}

	public void animateTo(GeoPoint point) {
		center = point;
	}
}
