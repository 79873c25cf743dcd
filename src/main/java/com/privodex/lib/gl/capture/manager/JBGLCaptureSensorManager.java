/*
 * Tracks screen orientation from the accelerometer and, when geotagging is on, the device
 * location, as a static shared instance. The constructor fetches both system services and hands
 * accelerometer registration to another task. onSensorChanged turns every third reading into an
 * orientation in degrees and reports changes through OrientationCallback, via
 * JBThread.runSyncOnMain, when the store manager's useOrientation is set. Location updates start
 * from initUpdatingLocation, or once the fine location permission is granted; each fix is stored
 * and passed to LocationCallback the same way. release stops both kinds of updates.
 */
package com.privodex.lib.gl.capture.manager;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBOrientation;
import com.privodex.lib.others.JBThread;

public class JBGLCaptureSensorManager implements SensorEventListener, LocationListener {

    private static final String TAG = "SensorManager";

    private static final int RAD_TO_DEG = -57;

    private static JBGLCaptureSensorManager sharedInstance;

    /**
     * Last orientation sent to the callback, kept apart from screenOrientation so that only
     * changes are reported.
     */
    private JBOrientation callbackScreenOrientation = JBOrientation.DEGREE_NONE;
    private JBOrientation screenOrientation = JBOrientation.DEGREE_NONE;

    private OrientationCallback orientationCallback;
    private LocationCallback locationCallback;

    private SensorManager sensorManager;
    private Sensor sensor;

    private float sensorAxisX;
    private float sensorAxisY;
    private float sensorAxisZ;

    private float sensorFilteredAxisX;
    private float sensorFilteredAxisY;
    private float sensorFilteredAxisZ;

    /**
     * Weight of each new reading in the smoothed axes: 0.2 of the new value plus 0.8 of the old,
     * so a jump from 0 to 10 reads 2, then 3.6.
     */
    private static final float ACCELEROMETER_FILTERING_VALUE = 0.2f;
    private static final int ACCELEROMETER_ORIENTATION_COUNT = 3;
    /**
     * Static, so it is shared by every instance; it counts events since the last orientation
     * check.
     */
    private static int accelerometerOrientationEventCount;

    private boolean locationGPSEnabled;
    private boolean locationNetworkEnabled;

    private LocationManager locationManager;
    private Location location;

    private static final long LOCATION_MIN_DISTANCE = 1000;
    private static final long LOCATION_MIN_TIME = 30000; // 30초마다 한번

    /**
     * Registration goes to JBThread.runAsync with type NEW instead of running here, so events
     * start only after that task has run.
     */
    public JBGLCaptureSensorManager(Context context) {
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.sensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        JBThread.runAsync(new SensorRegisterTask(), JBThread.Type.NEW);
    }

    public static JBGLCaptureSensorManager getManager() {
        return sharedInstance;
    }

    public static void newManager(Context context) {
        sharedInstance = new JBGLCaptureSensorManager(context);
    }

    /**
     * newManager must have run first, since release is called on the shared instance before it is
     * dropped.
     */
    public static void releaseManager() {
        sharedInstance.release();
        sharedInstance = null;
    }

    public Location getLocation() {
        return location;
    }

    public JBOrientation getScreenOrientation() {
        return screenOrientation;
    }

    /**
     * Starts updates only when the GEO_TAG setting is on: at once if fine location is granted,
     * otherwise after a cached permission request whose result PermissionResultListener handles.
     */
    public void initUpdatingLocation() {
        if (JBGLCaptureStoreManager.getManager().getBoolean(JBGLCaptureStoreManager.Key.GEO_TAG)) {
            if (JBFeature.isGrantedPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
                startUpdatingLocation();
            }
            else {
                JBFeature.cacheRequestPermission(Manifest.permission.ACCESS_FINE_LOCATION, new PermissionResultListener());
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
        // NOTHING
    }

    @Override
    public void onLocationChanged(Location location) {
        // The fix is kept even without a callback, so getLocation returns it.
        this.location = location;
        if (locationCallback != null) {
            JBThread.runSyncOnMain(new LocationUpdateTask());
        }
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {

        int lastScreenOrientationDegree = screenOrientation.asIntDefault(0);
        int screenOrientationDegree = lastScreenOrientationDegree;

        this.sensorAxisX = sensorEvent.values[0];
        this.sensorAxisY = sensorEvent.values[1];
        this.sensorAxisZ = sensorEvent.values[2];

        // Sets filtered value
        this.sensorFilteredAxisX = this.sensorAxisX * ACCELEROMETER_FILTERING_VALUE + this.sensorFilteredAxisX * (1.0f - ACCELEROMETER_FILTERING_VALUE);
        this.sensorFilteredAxisY = this.sensorAxisY * ACCELEROMETER_FILTERING_VALUE + this.sensorFilteredAxisY * (1.0f - ACCELEROMETER_FILTERING_VALUE);
        this.sensorFilteredAxisZ = this.sensorAxisZ * ACCELEROMETER_FILTERING_VALUE + this.sensorFilteredAxisZ * (1.0f - ACCELEROMETER_FILTERING_VALUE);

        // Orientation is checked on the first event and then on every third one. The counter is
        // reset to 0 here and incremented below, so the next check comes when it reaches 3 again.
        if (accelerometerOrientationEventCount % ACCELEROMETER_ORIENTATION_COUNT == 0) {

            // Angle in the screen plane from this event's X and Y. With X 0 and Y 9.8 it is about
            // 1.57, which falls between 0.75 and 2.25 and gives 0 degrees.
            double radian = Math.atan2(this.sensorAxisY, -this.sensorAxisX);

            // A Z reading of at least 8.82, in either sign, gives 0 whatever the angle.
            if (Math.abs(this.sensorAxisZ) >= 8.82) {
                screenOrientationDegree = 0;
            }
            else {
                // The four ranges cover every angle; a value on a shared bound such as 0.75 goes
                // to the earlier branch.
                if (radian >= -2.25 && radian <= -0.75) {
                    screenOrientationDegree = 180;
                }
                else if (radian >= -0.75 && radian <= 0.75) {
                    screenOrientationDegree = 90;
                }
                else if (radian >= 0.75 && radian <= 2.25) {
                    screenOrientationDegree = 0;
                }
                else if (radian <= -2.25 || radian >= 2.25) {
                    screenOrientationDegree = 270;
                }
            }

            // Compensates for the display's default rotation
            screenOrientationDegree += JBDevice.getDisplayDefaultRotation();

            // A new orientation is stored only when the degree differs from the current one.
            if (screenOrientation.asInt() != screenOrientationDegree) {
                screenOrientation = JBOrientation.fromInt(screenOrientationDegree);
            }

            // Notifies only when useOrientation is set, a callback exists, and the orientation
            // differs from the last one reported. The reported value is recorded before the task
            // is queued.
            if (JBGLCaptureStoreManager.getManager().useOrientation && orientationCallback != null) {
                if (screenOrientation != callbackScreenOrientation) {
                    callbackScreenOrientation = screenOrientation;
                    JBThread.runSyncOnMain(new OrientationNotifyTask());
                }
            }

            accelerometerOrientationEventCount = 0;
        }

        accelerometerOrientationEventCount++;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    /**
     * Stops accelerometer events and location updates and drops the orientation callback; the
     * location callback is left as it is.
     */
    public void release() {
        this.orientationCallback = null;
        this.sensorManager.unregisterListener(this);
        this.locationManager.removeUpdates(this);
    }

    public void removeLocation() {
        location = null;
    }

    public void setLocationCallback(LocationCallback locationCallback) {
        this.locationCallback = locationCallback;
    }

    public void setOrientationCallback(OrientationCallback orientationCallback) {
        this.orientationCallback = orientationCallback;
    }

    public void startUpdatingLocation() {

        // Provider states are read again on each call.
        this.locationGPSEnabled = this.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        this.locationNetworkEnabled = this.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        try {
            // GPS is tried first. The network provider is requested only when it is enabled and
            // location is still null, whether because GPS is off, gave no last known fix, or no
            // fix was kept from earlier calls. Updates come at most every LOCATION_MIN_TIME
            // milliseconds and LOCATION_MIN_DISTANCE metres.
            if (this.locationGPSEnabled) {
                this.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                        LOCATION_MIN_TIME,
                        LOCATION_MIN_DISTANCE, this);
                if (locationManager != null) {
                    location = this.locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                }
            }
            if (this.locationNetworkEnabled) {
                if (location == null) {
                    this.locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                            LOCATION_MIN_TIME,
                            LOCATION_MIN_DISTANCE, this);
                    if (locationManager != null) {
                        location = this.locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    }
                }
            }

        } catch (SecurityException e) {
            // Without the permission the requests throw SecurityException; it is printed and the
            // method returns.
            e.printStackTrace();
        }
    }

    /**
     * Registers this manager for accelerometer events at normal delay.
     */
    class SensorRegisterTask implements Runnable {

        @Override
        public void run() {
            sensorManager.registerListener(JBGLCaptureSensorManager.this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    /**
     * Reads location and locationCallback when it runs, not when it is queued.
     */
    class LocationUpdateTask implements Runnable {

        @Override
        public void run() {
            locationCallback.locationUpdated(location);
        }
    }

    class OrientationNotifyTask implements Runnable {

        @Override
        public void run() {
            // Reports callbackScreenOrientation as it stands when the task runs; any exception
            // from the callback is caught and dropped.
            try {
                orientationCallback.sensorOrientationChanged(callbackScreenOrientation);
            }
            catch(Exception e) {
            }
        }
    }

    /**
     * Only the fine location entry counts: granted starts updates, while denied turns GEO_TAG off
     * so initUpdatingLocation stops asking.
     */
    class PermissionResultListener implements JBFeature.OnRequestPermissionResult {

        @Override
        public void onRequestPermissionResult(String[] permissions, int[] grantResults) {

            for (int i = 0; i < permissions.length; i++) {

                if (permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        startUpdatingLocation();
                    }
                    else {
                        JBGLCaptureStoreManager.getManager().setBoolean(false, JBGLCaptureStoreManager.Key.GEO_TAG);
                    }
                }
            }
        }
    }

    /**
     *
     * Interface
     *
     */
    public interface OrientationCallback {
        /**
         * Called through JBThread.runSyncOnMain with each newly changed orientation.
         */
        void sensorOrientationChanged(JBOrientation screenOrientation);
    }

    public interface LocationCallback {
        /**
         * Receives each fix from onLocationChanged through JBThread.runSyncOnMain; fixes taken
         * from getLastKnownLocation in startUpdatingLocation are stored without calling it.
         */
        void locationUpdated(Location location);
    }
}
