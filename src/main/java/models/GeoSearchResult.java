/*
 * Wraps an Android Address to give its map position and two text forms.
 */
package models;

import android.location.Address;

import com.google.android.gms.maps.model.LatLng;

public class GeoSearchResult {

    private Address address;

    public GeoSearchResult(Address address) {
        this.address = address;
    }

    public LatLng getLocation() {
        return new LatLng(address.getLatitude(), address.getLongitude());
    }

    public String getAddress() {
        String addressText = address.getAddressLine(0) + "\n";
        for (int i = 1; i <= address.getMaxAddressLineIndex(); i++) {
            addressText += address.getAddressLine(i) + ", ";
        }
        return (address.getMaxAddressLineIndex() >= 1) ? addressText.substring(0, addressText.length() - 2) : addressText;
    }

    @Override
    public String toString() {
        String addressText = "";

        if (address.getFeatureName() != null) {
            addressText = address.getFeatureName() + ", ";
        }
        for (int i = 0; i < address.getMaxAddressLineIndex(); i++) {
            addressText += address.getAddressLine(i) + "";
        }
        return addressText;
    }
}
