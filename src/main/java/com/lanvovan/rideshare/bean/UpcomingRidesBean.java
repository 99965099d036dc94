/*
 * Mutable holder for one upcoming-rides row, filled field by field by the list code and read back
 * by ConvertUtil.convert, which copies the request-related fields into a RideSearchRequestRow for
 * saving. Display fields such as the car text, geopoints, profile image and passengers stay in the
 * bean and are never written back by that conversion.
 */
package com.lanvovan.rideshare.bean;

import android.graphics.Bitmap;

import com.parse.ParseGeoPoint;
import com.parse.ParseUser;

import java.util.Date;
import java.util.List;

/**
 * One row of the upcoming rides list: a ride the user takes as passenger (requestId set) or a
 * drive the user offers (passengers set). The address ids are Address object ids, the addresses
 * their display text.
 */
public class UpcomingRidesBean {
  /**
   * Display text only; ConvertUtil writes addressFromId, not this, into the saved request.
   */
  private String addressFrom;
  /**
   * Object id of the start Address; ConvertUtil makes it the request's from address.
   */
  private String addressFromId;
  private String addressTo;
  private String addressToId;
  private String carColor;
  private String carMake;
  private String carNumberPlate;
  /**
   * Stored by ConvertUtil under the request's "car" key as a plain id string.
   */
  private String carObjectId;
  private String driverId;
  private String driverName;
  /**
   * Start and end points are kept for the row only; ConvertUtil does not copy them.
   */
  private ParseGeoPoint startGeopoint;
  private ParseGeoPoint endGeopoint;
  /**
   * Copied unchanged to the request's notificationTo by ConvertUtil.
   */
  private String notificationTo;
  private String passengerId;
  /**
   * Filled for a drive the user offers, where the row stands for the drive rather than one
   * request.
   */
  private List<ParseUser> passengers;
  /**
   * Decoded picture held by the row itself, so each row keeps its bitmap in memory while the bean
   * lives.
   */
  private Bitmap profileImage;
  /**
   * Object id of the RideSearchRequestRow; ConvertUtil reuses it as the object id of the row it
   * builds.
   */
  private String requestId;
  private Date rideDate;
  /**
   * Status code copied to the request's status; 0 until set.
   */
  private int rideStatus;
  private String verificationMessage;

  public String getAddressFrom() {
    return addressFrom;
  }

  public void setAddressFrom(String addressFrom) {
    this.addressFrom = addressFrom;
  }

  public String getAddressFromId() {
    return addressFromId;
  }

  public void setAddressFromId(String addressFromId) {
    this.addressFromId = addressFromId;
  }

  public String getAddressTo() {
    return addressTo;
  }

  public void setAddressTo(String addressTo) {
    this.addressTo = addressTo;
  }

  public String getAddressToId() {
    return addressToId;
  }

  public void setAddressToId(String addressToId) {
    this.addressToId = addressToId;
  }

  public String getCarColor() {
    return carColor;
  }

  public void setCarColor(String carColor) {
    this.carColor = carColor;
  }

  public String getCarMake() {
    return carMake;
  }

  public void setCarMake(String carMake) {
    this.carMake = carMake;
  }

  public String getCarNumberPlate() {
    return carNumberPlate;
  }

  public void setCarNumberPlate(String carNumberPlate) {
    this.carNumberPlate = carNumberPlate;
  }

  public String getCarObjectId() {
    return carObjectId;
  }

  public void setCarObjectId(String carObjectId) {
    this.carObjectId = carObjectId;
  }

  public String getDriverId() {
    return driverId;
  }

  public void setDriverId(String driverId) {
    this.driverId = driverId;
  }

  public String getDriverName() {
    return driverName;
  }

  public void setDriverName(String driverName) {
    this.driverName = driverName;
  }

  public ParseGeoPoint getStartGeopoint() {
    return startGeopoint;
  }

  public void setStartGeopoint(ParseGeoPoint startGeopoint) {
    this.startGeopoint = startGeopoint;
  }

  public ParseGeoPoint getEndGeopoint() {
    return endGeopoint;
  }

  public void setEndGeopoint(ParseGeoPoint endGeopoint) {
    this.endGeopoint = endGeopoint;
  }

  public String getNotificationTo() {
    return notificationTo;
  }

  public void setNotificationTo(String notificationTo) {
    this.notificationTo = notificationTo;
  }

  public String getPassengerId() {
    return passengerId;
  }

  public void setPassengerId(String passengerId) {
    this.passengerId = passengerId;
  }

  public List<ParseUser> getPassengers() {
    return passengers;
  }

  public void setPassengers(List<ParseUser> passengers) {
    this.passengers = passengers;
  }

  public Bitmap getProfileImage() {
    return profileImage;
  }

  public void setProfileImage(Bitmap profileImage) {
    this.profileImage = profileImage;
  }

  public String getRequestId() {
    return requestId;
  }

  public void setRequestId(String requestId) {
    this.requestId = requestId;
  }

  public Date getRideDate() {
    return rideDate;
  }

  public void setRideDate(Date rideDate) {
    this.rideDate = rideDate;
  }

  public int getRideStatus() {
    return rideStatus;
  }

  public void setRideStatus(int rideStatus) {
    this.rideStatus = rideStatus;
  }

  public String getVerificationMessage() {
    return verificationMessage;
  }

  public void setVerificationMessage(String verificationMessage) {
    this.verificationMessage = verificationMessage;
  }
}
