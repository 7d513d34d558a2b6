/*
 * Holds one extra destination of a receipt as three mutable fields: the address text, a coordinate
 * array and structured address details. Values come in through either constructor and are read or
 * replaced through plain getters and setters, and Java serialization carries all three.
 */
package unnamed;

import java.io.Serializable;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * An extra destination of a receipt: its address, and where it is.
 */
public final class Destination implements Serializable {
    private String address;
    /**
     * Kept as the caller's own array, not a copy, so later changes to that array show up here too.
     */
    private double[] geo;
    private Location2.AddressDetails addressDetails;

    public Destination(String address, double[] geo, Location2.AddressDetails addressDetails) {
        this.address = address;
        this.geo = geo;
        this.addressDetails = addressDetails;
    }

    // Default-argument form: mask bit 2 leaves geo out, bit 4 the address details.
    public Destination(String address, double[] geo, Location2.AddressDetails addressDetails, int defaultsMask, DefaultConstructorMarker marker) {
        // Only bits 2 and 4 of the mask are tested and the marker is not read. For example, mask 6
        // gives Destination(address, null, null), while mask 2 keeps addressDetails and drops geo.
        this(address, (defaultsMask & 2) != 0 ? null : geo, (defaultsMask & 4) != 0 ? null : addressDetails);
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double[] getGeo() {
        return geo;
    }

    public void setGeo(double[] geo) {
        this.geo = geo;
    }

    public Location2.AddressDetails getAddressDetails() {
        return addressDetails;
    }

    public void setAddressDetails(Location2.AddressDetails addressDetails) {
        this.addressDetails = addressDetails;
    }
}
