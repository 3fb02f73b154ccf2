/*
 * Process-wide state kept on the Application object, shared by every activity and service of the
 * process until the process ends.
 */
package be.ixroza.android.iedereenflandrien;

import android.app.Application;

import java.util.HashSet;
import java.util.Set;

/**
 * Holds the screen size measured by HomeActivity and the positions of the pois already notified
 * by the Gps service.
 */
public class GlobalApplication extends Application {

	/**
	 * Both sizes read 0 until their setters have run.
	 */
	private int screenWidthPx;
	private int screenHeightPx;
	private Set<Integer> notificationSent = new HashSet<Integer>();

	public int getScreenWidthPx() {
		return screenWidthPx;
	}

	public void setScreenWidthPx(int screenWidthPx) {
		this.screenWidthPx = screenWidthPx;
	}

	public int getScreenHeightPx() {
		return screenHeightPx;
	}

	public void setScreenHeightPx(int screenHeightPx) {
		this.screenHeightPx = screenHeightPx;
	}

	/**
	 * Returns the set itself, not a copy, so changes made through it show here.
	 */
	public Set<Integer> getNotificationSent() {
		return notificationSent;
	}

	/**
	 * Adding a position already in the set leaves the set unchanged.
	 */
	public void addNotificationSent(int poiPosition) {
		notificationSent.add(poiPosition);
	}

	public void clearNotificationSent() {
		notificationSent.clear();
	}
}
