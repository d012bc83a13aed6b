package com.quavinex.vechiclestatus;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Takes the phone's position from the network and GPS providers of the LocationManager. A fix is
 * taken when the tracker is made; the latitude and longitude stay 0.0 until one is known.
 */
public class TVSGPSTracker implements LocationListener {

	private final Context myContext;
	private LocationManager myLocationManager;
	private Location myLocation;

	public TVSGPSTracker(Context inContext) {
		myContext = inContext;
		getLocation();
	}

	/** The number of location providers that are on, 0 when none is */
	public int gpsState() {
		int aState = 0;
		if (myLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
			aState++;
		if (myLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
			aState++;
		return aState;
	}

	public Location getLocation() {
		myLocationManager = (LocationManager) myContext.getSystemService(Context.LOCATION_SERVICE);
		if (myLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
			useProvider(LocationManager.NETWORK_PROVIDER);
		if (myLocation == null)
			useGPSProvider();
		return myLocation;
	}

	/** Takes the fix from the GPS provider */
	public void useGPSProvider() {
		if (myLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
			useProvider(LocationManager.GPS_PROVIDER);
	}

	private void useProvider(String inProvider) {
		myLocationManager.requestLocationUpdates(inProvider, 0, 0, this);
		Location aLocation = myLocationManager.getLastKnownLocation(inProvider);
		if (aLocation != null)
			myLocation = aLocation;
	}

	public double getLatitude() {
		return myLocation == null ? 0.0 : myLocation.getLatitude();
	}

	public double getLongitude() {
		return myLocation == null ? 0.0 : myLocation.getLongitude();
	}

	public void stopUsingGPS() {
		myLocationManager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location inLocation) {
		myLocation = inLocation;
	}

	@Override
	public void onStatusChanged(String inProvider, int inStatus, Bundle inExtras) {
	}

	@Override
	public void onProviderEnabled(String inProvider) {
	}

	@Override
	public void onProviderDisabled(String inProvider) {
	}
}
