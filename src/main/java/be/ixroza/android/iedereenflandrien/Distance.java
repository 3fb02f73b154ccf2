package be.ixroza.android.iedereenflandrien;

import android.util.Log;

/**
 * 
 * Class to calculate the distance between to GPS coordinates
 * 
 */

public final class Distance
{
	/**
	 * Empty constructor
	 */
	private Distance()
	{

	}

	/**
	 * 
	 * Calculates the distance between two GPS-coordinates and account for an
	 * error of 'precision'
	 * 
	 * @param lat1
	 *            latitude of the first coordinate
	 * @param lon1
	 *            longitude of the first coordinate
	 * @param lat2
	 *            latitude of the second coordinate
	 * @param lon2
	 *            longitude of the second coordinate
	 * @param precision
	 *            Error in GPS-values (in meters)
	 * @return shortest distance between the two coordinates in kilometers
	 */
	public static double distance(double lat1, double lon1, double lat2, double lon2, double precision)
	{
		// theta is only used inside a cosine, so the order of the two longitudes does not matter.
		double theta = lon1 - lon2;
		// Spherical law of cosines
		double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1))
				* Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
		// Rounding can push the value just above 1 for identical points
		dist = Math.acos(Math.min(1.0, dist));
		dist = rad2deg(dist);
		// Degrees of arc become statute miles: 1 degree = 60 nautical miles, times 1.1515, which
		// is about 69.09 miles.
		dist = dist * 60 * 1.1515;
		// Miles become km: 69.09 × 1.609344 is about 111.19 km per degree.
		dist = dist * 1.609344;
		Log.d(Constants.LOG_TAG, "Distance::distance dist = " + dist);
		// The precision is given in metres and subtracted in km: 50 m removes 0.05. The result is
		// clamped at 0 below, so points closer than the precision count as touching.
		dist -= precision / 1000;
		Log.d(Constants.LOG_TAG, "Distance::distance dist after precision = " + dist);
		if (dist < 0.0)
			dist = 0.0;
		Log.d(Constants.LOG_TAG, "Distance::distance between (" + lat1 + "," + lon1 + ") and (" + lat2 + "," + lon2
				+ ") is : " + dist);
		return dist;
	}

	/**
	 * 
	 * Convert degrees to rad
	 * 
	 * @param deg
	 *            latitude or longitude coordinate in degrees
	 * @return latitude or longitude coordinate in rad
	 */
	private static double deg2rad(double deg)
	{
		return (deg * Math.PI / 180d);
	}

	/**
	 * Convert rad to degrees
	 * 
	 * @param rad
	 *            latitude or longitude coordinate in rad
	 * @return latitude or longitude coordinate in degrees
	 */
	private static double rad2deg(double rad)
	{
		return (rad * 180d / Math.PI);
	}
}
