// Stand-in for the Google Maps v1 add-on (com.google.android.maps), which no registry serves.
// Follows the device's location and compass through its LocationManager and SensorManager;
// it draws nothing.
package com.google.android.maps;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

public class MyLocationOverlay extends Overlay implements LocationListener, SensorEventListener {
	private final LocationManager locationManager;
	private final SensorManager sensorManager;
	private Location lastFix;
	private float azimuth;

	/**
	 * mapView is ignored in this stub, while the Google Maps class uses that view to draw the
	 * user's position on it.
	 */
	public MyLocationOverlay(Context context, MapView mapView) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public boolean enableMyLocation() {
		boolean any = false;
		for (String provider : locationManager.getProviders(true)) {
			locationManager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
			any = true;
		}
		return any;
	}

	public void disableMyLocation() {
		locationManager.removeUpdates(this);
	}

	public boolean enableCompass() {
		Sensor orientation = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		return orientation != null
				&& sensorManager.registerListener(this, orientation, SensorManager.SENSOR_DELAY_UI);
	}

	public void disableCompass() {
		sensorManager.unregisterListener(this);
	}

	/** The newest fix, or the device's last known location; null while it has none. */
	public GeoPoint getMyLocation() {
		Location best = lastFix;
		for (String provider : locationManager.getProviders(true)) {
			Location known = locationManager.getLastKnownLocation(provider);
			if (known != null && (best == null || known.getTime() > best.getTime())) {
				best = known;
			}
		}
		return best == null ? null
				: new GeoPoint((int) (best.getLatitude() * 1E6), (int) (best.getLongitude() * 1E6));
	}

	@Override
	public void onLocationChanged(Location location) {
		lastFix = location;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		azimuth = event.values[0];
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
