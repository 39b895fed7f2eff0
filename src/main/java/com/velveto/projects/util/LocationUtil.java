/*
 * Gets the device location by combining a fused-location client with the platform
 * LocationManager's GPS and network providers, and reports fixes to an optional
 * LocationUpdateListener. handlePermissionAndStartLocation checks fine-location permission, then
 * startLocationUpdates (re)connects the client. onConnected runs a location-settings check, and on
 * success initializeHandlerAndRequestLocationUpdates arms a timeout and registers with all three
 * sources. Both fix callbacks keep the most accurate fix seen in the shared `location` field and
 * report once accuracy is 50 m or better, optionally stopping all updates. When the timeout fires
 * it reports either that fix or a failure.
 */
package com.velveto.projects.util;

import android.Manifest;
import android.content.Context;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.velveto.projects.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

public class LocationUtil extends LocationCallback implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {


    /**
     * Passed to startResolutionForResult, so the settings dialog's outcome comes back to the
     * activity's onActivityResult with this request code.
     */
    public static final int REQUEST_CHECK_SETTINGS = 0x1;
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    private LocationManager mLocationManager;

    // flag for GPS status
    private boolean isGPSEnabled;

    // flag for network status
    private boolean isNetworkEnabled;

    private AppCompatActivity context;
    private LocationUpdateListener locationUpdateListener;

    /**
     * Holds the int default until initializeHandler sets LOC_NOT_FOUND; the first fix from either
     * callback switches it to LOC_FOUND, and the timeout reads it.
     */
    private int locUpdatedFlag;
    /**
     * Most accurate fix seen so far, shared by both callbacks; null until the first fix and not
     * cleared when updates restart.
     */
    private Location location = null;

    /**
     * When true, the first fix that passes the 50 m check stops the fused and LocationManager
     * updates.
     */
    private boolean isAutoStopLocationUpdate = false;

    /**
     * Without a listener, results can only be read through getLocation; every callback path
     * null-checks the listener.
     */
    public LocationUtil(AppCompatActivity context) {
        this.context = context;
        initialize();
    }

    public LocationUtil(AppCompatActivity context, LocationUpdateListener locationUpdateListener) {
        this.context = context;
        this.locationUpdateListener = locationUpdateListener;
        initialize();
    }

    /**
     * Builds the client without connecting it. The request asks for high accuracy every 2000 ms,
     * and only after at least 10 m of movement.
     */
    private void initialize() {
        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setInterval(2000L);
        mLocationRequest.setFastestInterval(2000L);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setSmallestDisplacement(10.0F);
        mLocationManager = (LocationManager) context.getSystemService(
                Context.LOCATION_SERVICE);
    }

    /**
     * Disconnecting first forces a fresh onConnected, so the settings check and registration run
     * again even when already connected.
     */
    public void startLocationUpdates() {
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
        mGoogleApiClient.connect();
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must run on a thread that has
     * one; the check fires once, after LOC_UPDATE_WAIT_TIME milliseconds.
     */
    private void initHandler() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                validateAndRespondLocation();
            }
        }, Constants.LOC_UPDATE_WAIT_TIME);
    }

    /**
     * Success needs a fix since the last initializeHandler reset, so an older stored fix alone
     * still reports failure. The listener may already have received this fix from a callback and
     * gets it again here.
     */
    private void validateAndRespondLocation() {
        if (locUpdatedFlag != Constants.LOC_NOT_FOUND && location != null) {
            if (locationUpdateListener != null)
                locationUpdateListener.onLocationUpdated(location);
        } else {
            locationNotEnabled();
        }
        // Only the fused updates are removed; LocationManager registrations stay until
        // stopLocationUpdates.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected())
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
    }

    public void handlePermissionAndStartLocation() {
        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            startLocationUpdates();
        } else {
            // Without the permission, the listener is told of failure before the permission
            // request is shown.
            locationNotEnabled();
            if (ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
                locationNotEnabled();
            }
            PermissionUtils.requestPermission(context, PermissionUtils.ACCESS_FINE_LOCATION_PERMISSION_REQUEST_CODE,
                    Manifest.permission.ACCESS_FINE_LOCATION, false,
                    true, context.getString(R.string.msg_location_permission_rationale_dialog));
        }
    }

    /**
     * The flag persists for later calls of the no-argument overload.
     */
    public void handlePermissionAndStartLocation(boolean isAutoStopLocationUpdate) {
        this.isAutoStopLocationUpdate = isAutoStopLocationUpdate;
        handlePermissionAndStartLocation();
    }

    public void stopLocationUpdates() {
        if (mGoogleApiClient.isConnected()) {
            // Removal goes through the connected client, so it happens before the disconnect; the
            // LocationManager listener is removed whether or not the client was connected.
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
        }
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(this);
        }
    }

    /**
     * Returns the best fix so far, or null before any fix; it logs the coordinates as a side
     * effect.
     */
    public Location getLocation() {
        if (location != null) {
            double lat = location.getLatitude();
            double lng = location.getLongitude();
            Utils.displayLog(LocationUtil.class, "lat:" + lat + " lng:" + lng);
        }
        return location;
    }

    /**
     * Each call arms another independent timeout.
     */
    public void initializeHandler() {
        locUpdatedFlag = Constants.LOC_NOT_FOUND;
        initHandler();
    }

    /**
     * When not connected it only connects; onConnected then runs the settings check, whose success
     * case calls this method again.
     */
    public void initializeHandlerAndRequestLocationUpdates() {
        try {
            if (mGoogleApiClient.isConnected()) {
                initializeHandler();
                requestLocationUpdates();
            } else {
                mGoogleApiClient.connect();
            }
        } catch (SecurityException ex) {
            if (locationUpdateListener != null) {
                locationUpdateListener.onLocationUpdateFailed();
            }
        }
    }

    @Override
    public void onLocationResult(LocationResult locationResult) {
        if (locUpdatedFlag == Constants.LOC_NOT_FOUND)
            locUpdatedFlag = Constants.LOC_FOUND;
        // Keeps the smallest accuracy radius. For example, with 30 m stored and a batch of 40 m
        // and 20 m, the 20 m fix replaces the stored one.
        location = getLocationWithBestAccuracy(location, locationResult);
        // The test applies to the best fix ever stored. Once a fix of 50 m or better is kept, each
        // later batch reports again, even if the new batch is worse.
        if (location.getAccuracy() <= 50) {
            if (locationUpdateListener != null) {
                locationUpdateListener.onLocationUpdated(location);
            }
            if (isAutoStopLocationUpdate) {
                stopLocationUpdates();
            }
        }
    }

    @Override
    public void onLocationAvailability(LocationAvailability locationAvailability) {
    }

    /**
     * A lower getAccuracy value means a tighter radius. Within a batch, ties keep the earlier fix,
     * while a tie against oldLocation returns the batch's fix. An empty batch with a null
     * oldLocation returns null.
     */
    private Location getLocationWithBestAccuracy(Location oldLocation, LocationResult locationResult) {
        if (locationResult == null && oldLocation == null) {
            return null;
        }

        if (locationResult == null) {
            return oldLocation;
        }
        Location bestLocation = null;
        for (Location currentLoc : locationResult.getLocations()) {
            if (bestLocation == null || bestLocation.getAccuracy() > currentLoc.getAccuracy()) {
                bestLocation = currentLoc;
            }
        }
        if (bestLocation != null && oldLocation != null) {
            if (bestLocation.getAccuracy() > oldLocation.getAccuracy()) {
                return oldLocation;
            } else {
                return bestLocation;
            }
        }
        return bestLocation;
    }

    /**
     * Registers this object with every usable source; each call registers again. A
     * SecurityException from any registration reaches the listener as a failure.
     */
    public void requestLocationUpdates() {
        try {
            // getting GPS status
            isGPSEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            // getting network status
            isNetworkEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // First get location from GPS Provider
            if (isGPSEnabled) {

                // GPS updates are requested only when both fine and coarse permission are granted;
                // the network request below has no such check and relies on the catch.
                if (ActivityCompat.checkSelfPermission(context,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
                    // A minimum time and distance of zero deliver every GPS fix.
                    mLocationManager.requestLocationUpdates(
                            LocationManager.GPS_PROVIDER,
                            0,
                            0, this);
                }
            }

            // Now get location from Network Provider
            if (isNetworkEnabled) {
                // Network fixes are limited to one every 2000 ms and 10 m of movement, matching
                // the fused request.
                mLocationManager.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER,
                        2000L, 10, this);
            }

            // Now get location from Google api Provider
            if (mGoogleApiClient.isConnected()) {
                // A null looper delivers onLocationResult on the calling thread's looper.
                LocationServices.FusedLocationApi.requestLocationUpdates(
                        mGoogleApiClient, mLocationRequest, this, null);
            } else {
                // Connecting leads to onConnected, then the settings check, and back here through
                // initializeHandlerAndRequestLocationUpdates.
                mGoogleApiClient.connect();
            }
        } catch (SecurityException ex) {
            ex.printStackTrace();
            if (locationUpdateListener != null) {
                locationUpdateListener.onLocationUpdateFailed();
            }
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Every connection, including reconnects from startLocationUpdates, repeats the settings
        // check before any fused updates are requested.
        enableLocationAndRequestLocationUpdates();
    }

    @Override
    public void onConnectionSuspended(int i) {
        // A suspension is reported as a failure; nothing here reconnects.
        if (locationUpdateListener != null) {
            locationUpdateListener.onLocationUpdateFailed();
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        if (locationUpdateListener != null) {
            locationUpdateListener.onLocationUpdateFailed();
        }
    }

    /**
     * Also used by the permission and timeout paths; it does nothing when no listener is set.
     */
    public void locationNotEnabled() {
        if (locationUpdateListener != null) {
            locationUpdateListener.onLocationUpdateFailed();
        }
    }

    /**
     * The check uses the same mLocationRequest, so the settings must support high-accuracy
     * updates. setAlwaysShow(true) asks for the dialog to appear whenever resolution is possible.
     * The result arrives asynchronously through the callback.
     */
    public void enableLocationAndRequestLocationUpdates() {
        LocationSettingsRequest.Builder builder = new
                LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest);
        builder.setAlwaysShow(true);
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // All location settings are satisfied. The client can initialize location
                        // requests here.
                        initializeHandlerAndRequestLocationUpdates();
                        break;
                    // No updates are requested on this path; they start only if a start method is
                    // called again after the dialog.
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied. But could be fixed by showing the user
                        // a dialog.
                        try {
                            // Show the dialog by calling startResolutionForResult().
                            status.startResolutionForResult(context, REQUEST_CHECK_SETTINGS);
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                            if (locationUpdateListener != null) {
                                locationUpdateListener.onLocationUpdateFailed();
                            }
                        }
                        break;
                    // Status codes other than these three leave the listener uncalled.
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // Location settings are not satisfied. However, we have no way to fix the
                        // settings so we won't show the dialog.
                        if (locationUpdateListener != null) {
                            locationUpdateListener.onLocationUpdateFailed();
                        }
                        break;
                }
            }
        });
    }

    @Override
    public void onLocationChanged(Location loc) {
        // Unlike onLocationResult, the 50 m test and the report use the incoming fix, not the
        // stored best.
        if (locUpdatedFlag == Constants.LOC_NOT_FOUND)
            locUpdatedFlag = Constants.LOC_FOUND;
        if (location == null) {
            location = loc;
        } else {
            if (location.getAccuracy() > loc.getAccuracy())
                location = loc;
        }
        // For example, with 20 m stored and an incoming 80 m fix, `location` stays at 20 m,
        // nothing is reported, and every source is registered again.
        if (loc.getAccuracy() <= 50) {
            if (locationUpdateListener != null) {
                locationUpdateListener.onLocationUpdated(loc);
            }
            if (isAutoStopLocationUpdate) {
                stopLocationUpdates();
            }
        } else {
            requestLocationUpdates();
        }
    }

    /**
     * Provider enable, disable and status events are ignored; only onLocationChanged acts.
     */
    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    /**
     * onLocationUpdated can fire more than once per start. onLocationUpdateFailed is fired for a
     * missing permission, a timeout without a fix, connection failure or suspension, an unfixable
     * or failed settings check, and a SecurityException.
     */
    public interface LocationUpdateListener {
        public void onLocationUpdated(Location location);

        public void onLocationUpdateFailed();
    }
}
