// Stand-in for Google Maps v1 (com.google.android.maps) Projection: linear about the map centre.
package com.google.android.maps;

import android.graphics.Point;

public class Projection {

	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	/** Pixels per microdegree: 256 px span the world's 360 degrees at zoom 0. */
	static double scale(int zoom) {
		return 256.0 * (1 << zoom) / 360e6;
	}

	/**
	 * Latitude scales like longitude here, where Google Maps' Mercator projection stretches it
	 * away from the equator.
	 */
	public Point toPixels(GeoPoint in, Point out) {
		if (out == null) {
			out = new Point();
		}
		double s = scale(mapView.zoom);
		out.x = (int) Math.round(mapView.getWidth() / 2.0 + (in.getLongitudeE6() - mapView.center.getLongitudeE6()) * s);
		out.y = (int) Math.round(mapView.getHeight() / 2.0 - (in.getLatitudeE6() - mapView.center.getLatitudeE6()) * s);
		return out;
	}

	public GeoPoint fromPixels(int x, int y) {
		double s = scale(mapView.zoom);
		return new GeoPoint(
				(int) Math.round(mapView.center.getLatitudeE6() - (y - mapView.getHeight() / 2.0) / s),
				(int) Math.round(mapView.center.getLongitudeE6() + (x - mapView.getWidth() / 2.0) / s));
	}
}
