/*
 * Describes one branch location as Gson decodes it from JSON: address parts, coordinates, a radius
 * and a mac_addresses string. Its items list holds more BranchLocation objects, so the same type
 * can carry a list of locations. The accessors only read or write the matching field, with no
 * checks or conversions.
 */
package id.co.melleno.mone.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BranchLocation implements Serializable {
    /**
     * Fields without SerializedName, such as id, address, name, latitude, longitude, radius, bio
     * and last, are matched by their Java field names, so renaming one changes the key it reads.
     */
    public String id;
    @SerializedName("city_name")
    public String cityName;
    @SerializedName("subdistrict_name")
    public String subdistrictName;
    @SerializedName("village_name")
    public String villageName;
    @SerializedName("province_name")
    public String provinceName;
    @SerializedName("postal_code")
    public String postalCode;
    /**
     * This is a primitive boolean, so it reads false rather than null when the key is missing.
     */
    public boolean last;
    public String address;
    public String name;
    /**
     * Coordinates and radius are boxed Float, while AttendanceData keeps its coordinates as
     * Double, so copying a value from there needs a narrowing conversion.
     */
    public Float latitude;
    public Float longitude;
    public Float radius;
    /**
     * Held as a single string, not a list; this class neither splits nor parses it.
     */
    @SerializedName("mac_addresses")
    public String macAddresses;
    public String bio;

    /**
     * Starts as an empty list, so getItems returns a non-null list even when the JSON has no items
     * key, as long as the object is built through the no-argument constructor. setItems can still
     * replace it with null.
     */
    public List<BranchLocation> items = new ArrayList<>();

    public String getAddress() {
        return address;
    }

    public String getBio() {
        return bio;
    }

    public String getCityName() {
        return cityName;
    }

    public String getId() {
        return id;
    }

    public List<BranchLocation> getItems() {
        return items;
    }

    public Float getLatitude() {
        return latitude;
    }

    public Float getLongitude() {
        return longitude;
    }

    public String getMacAddresses() {
        return macAddresses;
    }

    public String getName() {
        return name;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public Float getRadius() {
        return radius;
    }

    public String getSubdistrictName() {
        return subdistrictName;
    }

    public String getVillageName() {
        return villageName;
    }

    public boolean isLast() {
        return last;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setItems(List<BranchLocation> items) {
        this.items = items;
    }

    public void setLast(boolean last) {
        this.last = last;
    }

    public void setLatitude(Float latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Float longitude) {
        this.longitude = longitude;
    }

    public void setMacAddresses(String macAddresses) {
        this.macAddresses = macAddresses;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public void setRadius(Float radius) {
        this.radius = radius;
    }

    public void setSubdistrictName(String subdistrictName) {
        this.subdistrictName = subdistrictName;
    }

    public void setVillageName(String villageName) {
        this.villageName = villageName;
    }
}
