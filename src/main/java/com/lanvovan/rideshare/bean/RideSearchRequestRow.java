/*
 * Models one passenger's ride request to a driver as a Parse "RideSearchRequestRow" object. Most
 * setters keep a value in a field and write it to the Parse data. The matching getters prefer the
 * field and fall back to Parse, so rows work whether built locally or loaded. The driver-verified
 * message, profile image and bitmap live only in fields and are never written to Parse.
 */
package com.lanvovan.rideshare.bean;

import android.graphics.Bitmap;

import com.lanvovan.rideshare.util.StringUtil;
import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseObject;

import java.util.Date;

@ParseClassName("RideSearchRequestRow")
public class RideSearchRequestRow extends ParseObject{
  public static final int RIDE_SHARE_ACCEPTED = 0;
  public static final int RIDE_SHARE_CANCELED = 1;
  public static final int RIDE_SHARE_REQUESTED = 2;
  private String passengerId;
  private String driverId;
  private String addressFrom;
  private String addressTo;
  private String notificationTo;
  private Date rideDate;
  private String driverVerifiedMessage;
  private String driverName;
  private ParseFile profileImage;
  /**
   * 0 means not set, so getDistanceInKms reads the Parse value instead. A true distance of 0 km
   * also falls through to Parse.
   */
  private double distanceInKms = 0;
  private Bitmap profileImageBitmap;

  /*
     0 - Accepted
     1 - Canceled
     2 - Requested
   */
  private int status = -1;

  public RideSearchRequestRow() {
    super("RideSearchRequestRow");
  }

  public int getStatus() {
    return this.status != -1 ? this.status : (Integer) get("status");
  }

  public void setStatus(int status) {
    // Passing -1 is ignored, leaving any earlier status in place.
    if (status != -1) {
      this.status = status;
      put("status", status);
    }
  }

  public String getDriverVerifiedMessage() {
    return driverVerifiedMessage;
  }

  public void setDriverVerifiedMessage(String driverVerifiedMessage) {
    this.driverVerifiedMessage = driverVerifiedMessage;
  }

  public String getNotificationTo() {
    return !StringUtil.isEmpty(this.notificationTo) ? this.notificationTo :
        (String) get("notificationTo");
  }

  public void setNotificationTo(String notificationTo) {
    // Empty input is ignored, so a recipient set earlier is kept.
    if(!StringUtil.isEmpty(notificationTo)) {
      this.notificationTo = notificationTo;
      put("notificationTo", notificationTo);
    }
  }

  public String getAddressFrom() {
    return this.addressFrom != null ? this.addressFrom : (String) get("addressFrom");
  }

  public void setAddressFrom(String addressFrom) {
    if (addressFrom != null) {
      this.addressFrom = addressFrom;
      put("addressFrom", addressFrom);
    }
  }

  public String getAddressTo() {
    return this.addressTo != null ? this.addressTo : (String) get("addressTo");
  }

  public void setAddressTo(String addressTo) {
    if (addressTo != null) {
      this.addressTo = addressTo;
      put("addressTo", addressTo);
    }
  }

  public String getDriverId() {
    return this.driverId != null ? this.driverId : getString("driverId");
  }

  public void setDriverId(String driverId) {
    if (driverId != null) {
      this.driverId = driverId;
      put("driverId", driverId);
    }
  }

  public double getDistanceInKms() {
    return this.distanceInKms != 0 ? this.distanceInKms : (Double) get("distanceInKms");
  }

  public String getDriverName() {
    return !StringUtil.isEmpty(this.driverName) ? this.driverName :
        (String) get("driverName");
  }

  public void setDriverName(String driverName) {
    // The field takes any value, including an empty one, but only a non-empty name reaches Parse.
    // The getter then treats an empty field as unset and reads Parse.
    this.driverName = driverName;
    if(!StringUtil.isEmpty(driverName)) {
      put("driverName", driverName);
    }
  }

  public void setDistanceInKms(double distanceInKms) {
    this.distanceInKms = distanceInKms;
    put("distanceInKms", distanceInKms);
  }

  public ParseFile getProfileImage() {
    return profileImage;
  }

  public void setProfileImage(ParseFile profileImage) {
    this.profileImage = profileImage;
  }

  public Date getRideDate() {
    return this.rideDate != null ? this.rideDate : (Date) get("rideDate");
  }

  public void setRideDate(Date rideDate) {
    // A null date clears the field, so the getter reads Parse, but the stored Parse value is left
    // untouched.
    this.rideDate = rideDate;
    if(rideDate != null) {
      put("rideDate", this.rideDate);
    }
  }

  public String getPassengerId() {
    return this.passengerId != null ? this.passengerId : (String) get("passengerId");
  }

  public void setPassengerId(String passengerId) {
    // Works like setDriverName: the field always changes, and Parse changes only for a non-empty
    // id. getPassengerId falls back to Parse only when the field is null, so an empty id is
    // returned as is.
    this.passengerId = passengerId;
    if (!StringUtil.isEmpty(passengerId)) {
      put("passengerId", passengerId);
    }
  }

  public Bitmap getProfileImageBitmap() {
    return profileImageBitmap;
  }

  public void setProfileImageBitmap(Bitmap profileImageBitmap) {
    this.profileImageBitmap = profileImageBitmap;
  }
}
