/*
 * Location record with city, state, country and zip, stored as an ormdroid row (local_id as key)
 * and Parcelable. The parcel order is local_id, then the four strings, then is_uploaded last. This
 * differs from DeviceEntity, where is_uploaded comes second. The C_ constants give the column
 * names as strings that match the field names.
 */
package com.jalrodex.android.security.shredderenterprise.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.garralia.ormdroid.Column;
import com.garralia.ormdroid.Entity;

public class LocationEntity extends Entity implements Parcelable {

    @Column(primaryKey = true)
    public int local_id;

    public String city;

    public String state;

    public String country;

    public String zip;

    public int is_uploaded;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(local_id);
        dest.writeString(city);
        dest.writeString(state);
        dest.writeString(country);
        dest.writeString(zip);
        dest.writeInt(is_uploaded);
    }

    public LocationEntity() {
    }

    /**
     * Must read in the same order writeToParcel writes: local_id, city, state, country, zip,
     * is_uploaded.
     */
    public LocationEntity(Parcel parcel){
        local_id=parcel.readInt();
        city=parcel.readString();
        state=parcel.readString();
        country=parcel.readString();
        zip=parcel.readString();
        is_uploaded=parcel.readInt();
    }

    public static final Parcelable.Creator<LocationEntity> CREATOR
            = new Parcelable.Creator<LocationEntity>() {
        public LocationEntity createFromParcel(Parcel in) {
            return new LocationEntity(in);
        }

        public LocationEntity[] newArray(int size) {
            return new LocationEntity[size];
        }
    };

    /**
     * Each string matches its field name; keep them in step if a field is renamed.
     */
    public static final transient String C_ID            = "local_id";
    public static final transient String C_IS_UPLOADED   = "is_uploaded";
    public static final transient String C_CITY          = "city";
    public static final transient String C_STATE         = "state";
    public static final transient String C_COUNTRY       = "country";
    public static final transient String C_ZIP           = "zip";
}
