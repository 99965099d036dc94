/*
 * Wraps a Car for passing in an Android Parcel, as a Parceler ParcelWrapper. A presence marker
 * comes first, -1 for null and 1 otherwise, followed by five fields. The Parcel constructor reads
 * these back into a new Car through its setters.
 */
package com.lanvovan.rideshare.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

/**
 * Car Parcelable node (used in parcelable)
 */
public class Car$$Parcelable implements Parcelable, ParcelWrapper<Car> {
  public static final Creator$$1 CREATOR = new Creator$$1();
  private Car car;

  public Car$$Parcelable(Parcel in) {
    car = in.readInt() == -1 ? null : readCar(in);
  }

  public Car$$Parcelable(Car car) {
    this.car = car;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    if (car == null) {
      dest.writeInt(-1);
    } else {
      dest.writeInt(1);
      writeCar(car, dest, flags);
    }
  }

  private Car readCar(Parcel src) {
    // Reads must follow the order in writeCar exactly. setAvailableRides runs before
    // setNumberOfPassengers, which copies the passenger count into available rides only while that
    // field is still -1.
    Car car = new Car();
    car.setColor(src.readString());
    car.setAvailableRides(src.readInt());
    car.setNumberOfPassengers(src.readInt());
    car.setMake(src.readString());
    car.setNumberPlate(src.readString());
    return car;
  }

  private void writeCar(Car car, Parcel dest, int flags) {
    dest.writeString(car.getColor());
    dest.writeInt(car.getAvailableRides());
    dest.writeInt(car.getNumberOfPassengers());
    dest.writeString(car.getMake());
    dest.writeString(car.getNumberPlate());
  }

  @Override
  public Car getParcel() {
    return car;
  }

  public static final class Creator$$1 implements Parcelable.Creator<Car$$Parcelable> {
    @Override
    public Car$$Parcelable createFromParcel(Parcel in) {
      return new Car$$Parcelable(in);
    }

    @Override
    public Car$$Parcelable[] newArray(int size) {
      return new Car$$Parcelable[size];
    }
  }
}
