/*
 * Holds a car's details as a Parse "Car" object. Setters store each value both in a field and in
 * the Parse data. Most getters read only the Parse data, while available rides prefers its field.
 */
package com.lanvovan.rideshare.bean;

import com.parse.ParseClassName;
import com.parse.ParseObject;

import org.parceler.Parcel;

@ParseClassName("Car")
@Parcel(value = Parcel.Serialization.BEAN, analyze = { Car.class }, implementations = {
        Car.class })
public class Car extends ParseObject {
  // Car Details
  private String color;
  // -1 marks available rides as not set. With -1, setAvailableRides skips the Parse write and the
  // getter reads Parse instead.
  private int availableRides = -1;
  private String make;
  private int numberOfPassengers;
  private String numberPlate;

  public Car() {
    super("Car");
  }

  public String getColor() {
    return (String) get("color");
  }

  public void setColor(String color) {
    this.color = color;
    put("color", color);
  }

  public int getAvailableRides() {
    return this.availableRides != -1 ? this.availableRides :
        (Integer) get("availableRides");
  }

  public void setAvailableRides(int availableRides) {
    this.availableRides = availableRides;
    if(availableRides != -1) {
      put("availableRides", availableRides);
    }
  }

  public String getMake() {
    return (String) get("make");
  }

  public void setMake(String make) {
    this.make = make;
    put("make", make);
  }

  public int getNumberOfPassengers() {
    return (Integer) get("numberOfPassengers");
  }

  public void setNumberOfPassengers(int numberOfPassengers) {
    this.numberOfPassengers = numberOfPassengers;
    put("numberOfPassengers", numberOfPassengers);
    // Seeds available rides from the passenger count when none was set. With 4 passengers and no
    // earlier count, available rides becomes 4, but only in the field, not in the Parse data.
    if (availableRides == -1) {
      this.availableRides = this.numberOfPassengers;
    }
  }

  public String getNumberPlate() {
    return (String) get("numberPlate");
  }

  public void setNumberPlate(String numberPlate) {
    this.numberPlate = numberPlate;
    put("numberPlate", numberPlate);
  }
}
