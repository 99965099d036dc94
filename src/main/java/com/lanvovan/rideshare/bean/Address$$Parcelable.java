/*
 * Wraps an Address so Android can pass it in a Parcel, as a Parceler ParcelWrapper. writeToParcel
 * writes a presence marker and then seven fields in a fixed order. CREATOR calls the Parcel
 * constructor, which reads the marker and rebuilds a new Address through its setters. getParcel
 * returns the wrapped or rebuilt object.
 */
package com.lanvovan.rideshare.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import org.parceler.ParcelWrapper;

/**
 * Address Parcelable node (used in parcelable)
 */
public class Address$$Parcelable implements Parcelable, ParcelWrapper<Address> {
  public static final Creator$$0 CREATOR = new Creator$$0();
  private Address address;

  public Address$$Parcelable(Parcel in) {
    // A marker of -1 means null was written; any other value means the seven fields follow.
    address = in.readInt() == -1 ? null : readAddress(in);
  }

  public Address$$Parcelable(Address address) {
    this.address = address;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    if (address == null) {
      dest.writeInt(-1);
    } else {
      dest.writeInt(1);
      writeAddress(address, dest, flags);
    }
  }

  private Address readAddress(Parcel src) {
    // Fields must be read in exactly the order writeAddress writes them, because a Parcel carries
    // no field names. The setters skip a null date and empty address lines, which leaves those
    // values unset.
    Address address = new Address();
    address.setDepartureTime((Date) src.readSerializable());
    address.setAddress2(src.readString());
    address.setCity(src.readString());
    address.setAddress1(src.readString());
    address.setLatitude(src.readDouble());
    address.setState(src.readString());
    address.setLongitude(src.readDouble());
    return address;
  }

  private void writeAddress(Address address, Parcel dest, int flags) {
    dest.writeSerializable(address.getDepartureTime());
    dest.writeString(address.getAddress2());
    dest.writeString(address.getCity());
    dest.writeString(address.getAddress1());
    dest.writeDouble(address.getLatitude());
    dest.writeString(address.getState());
    dest.writeDouble(address.getLongitude());
  }

  @Override
  public Address getParcel() {
    return address;
  }

  public static final class Creator$$0 implements Parcelable.Creator<Address$$Parcelable> {
    @Override
    public Address$$Parcelable createFromParcel(Parcel in) {
      return new Address$$Parcelable(in);
    }

    @Override
    public Address$$Parcelable[] newArray(int size) {
      return new Address$$Parcelable[size];
    }
  }
}
