/*
 * Holds one address as a Parse "Address" object that can also travel in a Parcel or through Java
 * serialization. Setters keep a value in a plain field and, through put, in the Parse data.
 * Getters prefer the field and fall back to the Parse data, so values work both on objects built
 * locally and on objects loaded from Parse. equals and hashCode compare saved object ids or the
 * address1 and city pair.
 */
package com.lanvovan.rideshare.bean;

import com.lanvovan.rideshare.util.StringUtil;
import com.parse.ParseClassName;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

import org.parceler.Parcel;

/**
 * Address Object
 */
@ParseClassName("Address")
@Parcel(value = Parcel.Serialization.BEAN, analyze = {Address.class},
        implementations = { Address.class })
public class Address extends ParseObject implements Serializable {
  // Address
  private String address1;
  private String address2;
  private String city;
  private String state;
  private Date departuretime;
  private double latitude;
  private double longitude;
  // No method here assigns this field, so getDriver reads the Parse key driver.
  private String driver;

  public Address() {
    super("Address");
  }

  public double getLatitude() {
    // Only a positive field counts as set. A zero or negative latitude, such as -33.8, falls
    // through to the stored Parse value.
    return latitude > 0 ? latitude : getDouble("latitude");
  }

  public void setLatitude(double latitude) {
    this.latitude = latitude;
  }

  public double getLongitude() {
    return longitude > 0 ? longitude : getDouble("longitude");
  }

  public void setLongitude(double longitude) {
    this.longitude = longitude;
  }

  public String getAddress1() {
    return !StringUtil.isEmpty(this.address1) ? this.address1 : getString("address1");
  }

  public void setAddress1(String address1) {
    // Empty input is ignored, so a value set earlier is kept in both the field and the Parse data.
    if (!StringUtil.isEmpty(address1)) {
      this.address1 = address1;
      put("address1", address1);
    }
  }

  public String getAddress2() {
    return !StringUtil.isEmpty(this.address2) ? this.address2 : getString("address2");
  }

  public void setAddress2(String address2) {
    if (!StringUtil.isEmpty(address2)) {
      this.address2 = address2;
      put("address2", address2);
    }
  }

  public String getCity() {
    return !StringUtil.isEmpty(this.city) ? this.city : (String) get("city");
  }

  public void setCity(String city) {
    this.city = city;
    put("city", city);
  }

  public String getState() {
    return !StringUtil.isEmpty(this.state) ? this.state : (String) get("state");
  }

  public void setState(String state) {
    this.state = state;
    put("state", state);
  }

  // Checks the plain fields only, not the Parse fallbacks, so an Address loaded from Parse without
  // setter calls reports incomplete.
  public boolean isComplete() {
    if (StringUtil.isEmpty(address1) ||
        StringUtil.isEmpty(city) ||
        StringUtil.isEmpty(state)) {
      return false;
    }
    return true;
  }

  public String getDriver() {
    return this.driver != null ? this.driver : getString("driver");
  }

  // Written to Parse only; there is no matching field or getter here.
  public void setStart(boolean is_start) {
    put("is_start", is_start);
  }

  public void setGeopoint(ParseGeoPoint geopoint) {
    if (geopoint != null) {
      put("geopoint", geopoint);
    }
  }

  public void setDepartureTime(Date departuretime) {
    if (departuretime != null) {
      this.departuretime = departuretime;
      put("departuretime", departuretime);
    }
  }

  public Date getDepartureTime() {
    return this.departuretime != null ? this.departuretime : getDate("departuretime");
  }

  @Override
  public String toString() {
    // Builds a multi-line label from the getters, so Parse values are used. Empty address lines
    // are skipped, while city, state and the fixed country are always appended.
    StringBuilder sb = new StringBuilder();
    String address1 = getAddress1();
    if (!StringUtil.isEmpty(address1)) {
      sb.append(address1);
      sb.append(", \n");
    }
    String address2 = getAddress2();
    if (!StringUtil.isEmpty(address2)) {
      sb.append(address2);
      sb.append(", \n");
    }
    String city = getCity();
    sb.append(city + ", \n");
    String state = getState();
    sb.append(state + ", \n");
    sb.append("India");
    return sb.toString();
  }

  @Override
  public int hashCode() {
    // -1 when address1 is empty. Otherwise it is the sum of the address1 and city hashes, the
    // fields that equals compares, which may wrap around.
    int hashCode = -1;
    if (!StringUtil.isEmpty(getAddress1())) {
      hashCode = getAddress1().hashCode() + Objects.hashCode(getCity());
    }
    return hashCode;
  }

  @Override
  public boolean equals(Object another) {
    // Equal when the object ids of saved addresses match, or when both address1 and city match.
    if (another.getClass() == this.getClass()) {
      Address otherAddress = (Address)another;
      return ((this.getObjectId() != null && this.getObjectId().equals(otherAddress.getObjectId())) ||
          (this.getAddress1() != null && this.getAddress1().equals(otherAddress.getAddress1()) &&
          Objects.equals(this.getCity(), otherAddress.getCity())));
    }
    return false;
  }

  public String getFormattedAddress() {
    // Single-line variant that reads the plain fields directly, not the Parse fallbacks. For
    // address1 "12 Main St", no address2, city "Pune" and state "MH", the result is "12 Main St,
    // Pune, MH, India".
    StringBuilder bs = new StringBuilder();
    if (!StringUtil.isEmpty(address1)) {
      bs.append(address1).append(", ");
    }
    if (!StringUtil.isEmpty(address2)) {
      bs.append(address2).append(", ");
    }
    bs.append(city).append(", ");
    bs.append(state).append(", ");
    bs.append("India");

    return bs.toString();
  }
}
