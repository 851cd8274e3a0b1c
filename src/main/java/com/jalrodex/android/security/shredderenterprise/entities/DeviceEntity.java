/*
 * Device record that is both an ormdroid database row (local_id as key) and Parcelable.
 * writeToParcel and the Parcel constructor handle the five fields in the same order: local_id,
 * is_uploaded, deviceId, deviceIdType, deviceName. A field added to one method must be added at
 * the same position in the other. The C_ constants give each column name as a string for building
 * queries.
 */
package com.jalrodex.android.security.shredderenterprise.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.garralia.ormdroid.Column;
import com.garralia.ormdroid.Entity;

public class DeviceEntity extends Entity implements Parcelable {

    @Column(primaryKey = true)
    public int local_id;

    public int is_uploaded;

    public String deviceId;

    public String deviceIdType;

    public String deviceName;


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(local_id);
        dest.writeInt(is_uploaded);
        dest.writeString(deviceId);
        dest.writeString(deviceIdType);
        dest.writeString(deviceName);
    }

    public DeviceEntity() {
    }

    /**
     * Reads must mirror writeToParcel exactly; the two ints come first, then the three strings.
     */
    public DeviceEntity(Parcel parcel) {
        local_id=parcel.readInt();
        is_uploaded=parcel.readInt();
        deviceId=parcel.readString();
        deviceIdType=parcel.readString();
        deviceName=parcel.readString();
    }

    public static final Parcelable.Creator<DeviceEntity> CREATOR = new Parcelable.Creator<DeviceEntity>() {
        public DeviceEntity createFromParcel(Parcel in) {
            return new DeviceEntity(in);
        }

        public DeviceEntity[] newArray(int size) {
            return new DeviceEntity[size];
        }
    };

    /**
     * These strings equal the field names; renaming a field without updating its constant breaks
     * any query that uses it.
     */
    public static final transient String   C_ID             = "local_id";
    public static final transient String   C_IS_UPLOADED    = "is_uploaded";
    public static final transient String   C_DEVICE_ID      = "deviceId";
    public static final transient String   C_DEVICE_ID_TYPE = "deviceIdType";
    public static final transient String   C_DEVICE_NAME    = "deviceName";

}
