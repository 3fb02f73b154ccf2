/*
 * A foreground started service that polls for one fine-accuracy location fix at a time, compares
 * it with the points of interest passed in its start intent, and posts a notification when one
 * lies within Constants.POI_RADIUS. Polling is a self-rescheduling chain: getGpsUpdate schedules a
 * timer task that requests a single fix, and onLocationChanged handles it and calls getGpsUpdate
 * again with a delay based on the nearest remaining poi. The chain stops when onDestroy cancels
 * and nulls the timer. Positions already notified are kept in GlobalApplication and cleared on
 * each start, so each poi fires once per run.
 */
package be.ixroza.android.iedereenflandrien.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import be.ixroza.android.iedereenflandrien.Constants;
import be.ixroza.android.iedereenflandrien.Distance;
import be.ixroza.android.iedereenflandrien.GlobalApplication;
import be.ixroza.android.iedereenflandrien.GpsServiceActivity;
import be.ixroza.android.iedereenflandrien.PoiDetailActivity;
import be.ixroza.android.iedereenflandrien.R;
import be.ixroza.android.iedereenflandrien.json.beans.responsegeneric.Pois;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class Gps extends Service implements LocationListener {
	
	private NotificationManager notificationManager;
	/**
	 * Incremented before each poi notification, so the first one gets 1; it serves both as the
	 * notification id and as the PendingIntent action.
	 */
	private int notificationId = 0;

	/**
	 * Inputs to calculateTimeOut: the assumed travel speed, and the bounds every computed poll
	 * delay is clamped to (5 s to 15 min).
	 */
	private static final int FIFTEEN_MINUTES 			= 15 * 60 * 1000;
	private static final int MS_PER_HOUR 				= 60 * 60 * 1000;
	private static final int SPEED_KMH 					= 30;
	private static final int SMALLEST_TIMEOUT 			= 5 * 1000;
	
	private PowerManager.WakeLock wakeLock 				= null;
	private LocationManager locationMgr;
	private Timer timer;
	private Intent intent;
	
	@SuppressWarnings("deprecation")
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("iedereenflandrien", "Gps::onStartCommand");
		
		// Kept for onLocationChanged and fireNotification, which read the "poisAndWaypoints",
		// "selectedNotificationLevel" and "webcode" extras from it. START_REDELIVER_INTENT makes a
		// restart deliver this intent again, so the extras are there after the process was killed.
		this.intent = intent;
		
		((GlobalApplication) getApplication()).clearNotificationSent();
		
        // Starts the poll chain; the sent positions were cleared just above, so a new start may
        // notify the same pois again.
        startGpsListener();
        
        Notification notification = new Notification();
        notification.tickerText = getString(R.string.gpsStarted);
        notification.icon = R.drawable.notifications;
        
        Intent notificationIntent = new Intent(this, GpsServiceActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingNotificationIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.contentIntent = pendingNotificationIntent;
        notification.extras.putCharSequence(Notification.EXTRA_TITLE, getString(R.string.gpsServiceTitle));
        notification.extras.putCharSequence(Notification.EXTRA_TEXT, getString(R.string.gpsServiceText));
        // Keeps the service in the foreground while polling; tapping its notification opens
        // GpsServiceActivity, and FLAG_ACTIVITY_SINGLE_TOP reuses that activity if it is already
        // on top.
        startForeground(1234, notification);
        
        PowerManager pMgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The partial wake lock keeps the CPU running with the screen off so the timer tasks still
        // fire; it is released only in onDestroy.
        wakeLock = pMgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Abc");
        wakeLock.acquire();
        
        return START_REDELIVER_INTENT;
    }
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returns null because the service is only started, never bound.
		return null;
	}
	
    @Override
    public void onDestroy() {
    	Log.d("iedereenflandrien", "Gps::onDestroy");
    	// Drops any pending single update, then cancels the timer and sets it to null, which
    	// onLocationChanged checks before it schedules again.
    	locationMgr.removeUpdates(Gps.this);
    	wakeLock.release();
    	if(timer != null){
    		timer.cancel();
    		timer = null;    		
    	}
    }
	
    private void startGpsListener(){
    	Log.d("iedereenflandrien", "Gps::startGpsListener");
    	
    	locationMgr = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    	notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    	// A delay of 0 asks for the first fix at once.
    	getGpsUpdate(0);
    }
    
    private void getGpsUpdate(int timeOut){
    	
    	Log.d("iedereenflandrien", "Gps::getGpsUpdate timeOut = " + timeOut);
    	
    	// The task runs on the timer thread, but the fix is delivered on the main looper, so
    	// onLocationChanged runs on the main thread. One timer and its thread serve every poll.
    	if (timer == null) timer = new Timer();
		// Each task requests exactly one fix, and the next task is scheduled from
		// onLocationChanged, so polling goes on only while fixes keep arriving.
		timer.schedule(new TimerTask(){
            @Override
            public void run(){
            	Log.d("iedereenflandrien", "Gps::getGpsUpdate running an update.");
            	Criteria criteria = new Criteria();
            	criteria.setAccuracy(Criteria.ACCURACY_FINE);
            	locationMgr.requestSingleUpdate(criteria, Gps.this, getMainLooper());
            }            
        }, timeOut);
    }

	@SuppressWarnings("unchecked")
	@Override
	public void onLocationChanged(Location location) {
		// The 10 s default is kept after a null fix, after a notification fires, and after any
		// Throwable.
		int timeOut = 10000;
		try {
			Log.d("iedereenflandrien", "Gps::onLocationChanged");
			
			if(location != null){
				
				Log.d("iedereenflandrien", "Gps::onLocationChanged: " + location.getLatitude() + " ; " + location.getLongitude() + " ; " + location.getProvider() + " ; " + location.getAccuracy());
				 
				double currentLng = location.getLongitude();
				double currentLat = location.getLatitude();
				// Only Pois entries are collected, and pos counts only them, so at the break
				// pois.get(pos) is the matching poi even when waypoints are mixed into the list.
				ArrayList<Pois> pois = new ArrayList<Pois>();
				// Stays at MAX_VALUE if every poi was skipped; calculateTimeOut then clamps the
				// delay to 15 minutes.
				double smallestDistance = Double.MAX_VALUE;
				int poiPosition = -1;
				
				ArrayList<Object> lPoisAndWayPoints = (ArrayList<Object>) intent.getExtras().get("poisAndWaypoints");
				
				int pos = 0;
				
				for(int i=0;i<lPoisAndWayPoints.size();i++){
					if(lPoisAndWayPoints.get(i) instanceof Pois){
						pois.add((Pois) lPoisAndWayPoints.get(i));
						
						// An already notified poi is skipped both for firing and for the
						// nearest-distance search.
						if(((GlobalApplication) getApplication()).getNotificationSent().contains(pos)){
							pos++;
							continue;
						}
						
						float currentPoiLng = (float) ((Pois) lPoisAndWayPoints.get(i)).getPoi().getLng();
						float currentPoiLat = (float) ((Pois) lPoisAndWayPoints.get(i)).getPoi().getLat();
						
						double distance = Distance.distance(currentLat, currentLng, currentPoiLat, currentPoiLng, location.getAccuracy());
						
						if(distance < Constants.POI_RADIUS){
							
							int selectedNotificationLevel = intent.getExtras().getInt("selectedNotificationLevel");
							
							// On the highlights level only a poi with highlight 1 is selected. The
							// inner break leaves the switch and the break after it leaves the for
							// loop. Other nearby pois are passed over without counting toward
							// smallestDistance. On any other level, the first poi within the
							// radius wins.
							switch (selectedNotificationLevel) {
								case Constants.NOTIFICATIONS_HIGHLIGHTS:
									if(((Pois) lPoisAndWayPoints.get(i)).getHighlight() == 1){
										poiPosition = pos;
										break;
									}
									pos++;
									continue; // a plain poi: passed over on the highlights level
								default:
									poiPosition = pos;
									break;
							}
							break;
						}else if(smallestDistance > distance){
							smallestDistance = distance;
						}
						pos++;
					}
				}
				// When a poi fires, timeOut stays at 10 s; otherwise the delay follows the nearest
				// poi.
				if(poiPosition != -1){
					fireNotification(poiPosition,pois);					
				}else {
					timeOut = calculateTimeOut(smallestDistance);					
				}
			    
			} else {
			    Log.d("iedereenflandrien", "Gps:onLocationChanged null");
			}
		} catch (Throwable e) {
			timeOut = 10000;
		}
		
		// After onDestroy the timer is null, so a late fix does not schedule on the cancelled
		// timer.
		if(timer != null){
			getGpsUpdate(timeOut);
    	}
	}

	private int calculateTimeOut(double distance) throws Throwable {
		// time needed to cover the distance (km) at SPEED_KMH, divided by 1.5 as a margin
		int timeOut = (int) (distance / SPEED_KMH * MS_PER_HOUR / 1.5f);
		
		// The cap applies from 11.25 km and the floor below 62.5 m.
		if(timeOut > FIFTEEN_MINUTES){
			timeOut = FIFTEEN_MINUTES;
		}
		if(timeOut < SMALLEST_TIMEOUT){
			timeOut = SMALLEST_TIMEOUT;
		}
		
		Log.d("iedereenflandrien", "Gps::calculateTimeOut distanceKm = " + distance + " ==> timeOut = " + timeOut);
		
		return timeOut;
	}

	@SuppressWarnings("deprecation")
	private void fireNotification(int poiPosition, ArrayList<Pois> pois) {
		// close
		if(!((GlobalApplication) getApplication()).getNotificationSent().contains(poiPosition)){
			
			((GlobalApplication) getApplication()).addNotificationSent(poiPosition);
						
			notificationId++;
			
			Log.d("iedereenflandrien", "close to a poi, lets fire");
			
			// sound
			Notification notification = new Notification();
			notification.sound = Uri.parse("android.resource://be.ixroza.android.iedereenflandrien/2130968576");
			notification.tickerText = getString(R.string.ticker);
			notification.icon = R.drawable.ic_launcher;
			
			Intent poiDetailIntent = new Intent(getApplicationContext(), PoiDetailActivity.class);
			poiDetailIntent.putExtra("position", poiPosition);
			poiDetailIntent.putExtra("webcode", intent.getExtras().getString("webcode"));
			
			// without setAction(Integer.toString(notificationId)); you won't get a new intent for the second call, you end up with the first one
			poiDetailIntent.setAction(Integer.toString(notificationId));
			// FLAG_CANCEL_CURRENT replaces any earlier PendingIntent that matches, so the extras
			// of this call are the ones delivered.
			PendingIntent poiDetailPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, poiDetailIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			
			notification.contentIntent = poiDetailPendingIntent;
			notification.extras.putCharSequence(Notification.EXTRA_TITLE, getString(R.string.app_name));
			// The label comes from the pois list at poiPosition, the same index that is sent as
			// the "position" extra.
			notification.extras.putCharSequence(Notification.EXTRA_TEXT, getString(R.string.approaching) + " " + pois.get(poiPosition).getPoi().getLabel());
			// The notification is removed once the user taps it.
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			
			notificationManager.notify(notificationId, notification);
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
	   Log.d("iedereenflandrien", "Gps::onProviderDisabled");
	}

	@Override
	public void onProviderEnabled(String provider) {
	   Log.d("iedereenflandrien", "Gps::onProviderEnabled");
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	   Log.d("iedereenflandrien", "Gps::onStatusChanged");
	}
}
