// Stand-in for Google Maps v1 (com.google.android.maps) MapController.
package com.google.android.maps;

public class MapController {

	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	/**
	 * Any level is stored as given; Google Maps clamps it to 1 through 21.
	 */
	public int setZoom(int zoomLevel) {
		mapView.zoom = zoomLevel;
		mapView.invalidate();
		return zoomLevel;
	}

	public void animateTo(GeoPoint point) {
		mapView.center = point;
		mapView.invalidate();
	}

	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		if (mapView.getWidth() == 0 || mapView.getHeight() == 0) {
			// Not laid out yet: applied once the view has a size.
			mapView.pendingSpan = new int[] { latSpanE6, lonSpanE6 };
			return;
		}
		mapView.pendingSpan = null;
		int zoom = 21;
		while (zoom > 1 && (latSpanE6 * Projection.scale(zoom) > mapView.getHeight()
				|| lonSpanE6 * Projection.scale(zoom) > mapView.getWidth())) {
			zoom--;
		}
		setZoom(zoom);
	}
}
