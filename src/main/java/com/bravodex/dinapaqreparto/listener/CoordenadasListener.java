/*
 * Keeps the device's latest known location for callers, sharing one instance through create and
 * getInstance. Each getLocalizacion call registers this listener with the GPS provider, or with
 * the network provider when GPS is disabled. It also seeds currentLocation with that provider's
 * last known fix, and later fixes arriving through onLocationChanged replace it.
 */
package com.bravodex.dinapaqreparto.listener;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

public class CoordenadasListener implements LocationListener {

    /**
     * 1000*30 ms is 30 seconds. Together with the 10-metre minimum distance, this limits how often
     * the provider sends updates.
     */
    private static final long TIEMPO_MINIMO_REFRESCO = 1000*30;
    private static final long DISTANCIA_MINIMA_REFRESCO = 10;
    private static CoordenadasListener coordenadasListener;
    private Context context;
    private Location currentLocation;

    public CoordenadasListener(Context context){
        this.context=context;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Null fixes are ignored, so a stored location is never cleared from this callback.
        if (location != null){
            setCurrentLocation(location);
        }
    }

    public void setCurrentLocation(Location location) {
        this.currentLocation = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * GPS is used whenever it is enabled, and network is tried only otherwise. Either fine or
     * coarse permission is enough. With no enabled provider or no permission, nothing is
     * registered and currentLocation keeps its previous value, which is null until a first fix.
     */
    private void actualizaLocalizacion(){
        LocationManager locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
            if (ActivityCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || 
                ActivityCompat.checkSelfPermission(this.context,Manifest.permission.ACCESS_COARSE_LOCATION)== PackageManager.PERMISSION_GRANTED){
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, TIEMPO_MINIMO_REFRESCO, DISTANCIA_MINIMA_REFRESCO,this);
                // The last known fix is assigned as returned, so a null from the provider replaces
                // any location stored earlier.
                currentLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
        }else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            if (ActivityCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || 
                ActivityCompat.checkSelfPermission(this.context,Manifest.permission.ACCESS_COARSE_LOCATION)== PackageManager.PERMISSION_GRANTED){
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, TIEMPO_MINIMO_REFRESCO, DISTANCIA_MINIMA_REFRESCO, this);
                currentLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        }
    }

    /**
     * Registers for updates again on every call before returning, so the result may be the cached
     * fix just read rather than a fresh one.
     */
    public Location getLocalizacion(){
        actualizaLocalizacion();
        return this.currentLocation;
    }

    /**
     * Only the first call's context is kept; later contexts are ignored. getInstance returns null
     * until create has run.
     */
    public static CoordenadasListener create(Context context){
        if (coordenadasListener==null){
            coordenadasListener = new CoordenadasListener(context);
        }
        return coordenadasListener;
    }

    public static CoordenadasListener getInstance(){
        return coordenadasListener;
    }
}
