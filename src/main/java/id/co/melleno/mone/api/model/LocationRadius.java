package id.co.melleno.mone.api.model;

import android.location.Location;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A branch with its attendance radius, compared against a target location. It travels as JSON in
 * the "location_radius" extra, so the target is transient and must be set again after parsing.
 */
public class LocationRadius implements Serializable {
    public String id;
    public String name;
    public double latitude;
    public double longitude;
    /**
     * Metres.
     */
    public Float radius;
    @SerializedName("mac_addresses")
    public String[] macAddresses;
    public transient Location target;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public Float getRadius() {
        return radius;
    }

    public void setRadius(Float radius) {
        this.radius = radius;
    }

    public String[] getMacAddresses() {
        return macAddresses;
    }

    public void setMacAddresses(String[] macAddresses) {
        this.macAddresses = macAddresses;
    }

    public void setTarget(Location target) {
        this.target = target;
    }

    /**
     * The branch position as a Location.
     */
    public Location getLocation() {
        Location location = new Location("");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    /**
     * Metres from the target to the branch; setTarget must come first.
     */
    public Float getDistance() {
        return getLocation().distanceTo(target);
    }
}
