/*
 * User install details stored as an ormdroid row (local_id as key) and passed through Parcels. The
 * parcel holds four values, in this order: local_id, is_uploaded, emailId, and installTime in
 * epoch milliseconds. userid and ProductType are not part of the parcel.
 */
package com.jalrodex.android.security.shredderenterprise.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.garralia.ormdroid.Column;
import com.garralia.ormdroid.Entity;

import java.util.Calendar;
import java.util.Date;

public class IDetailsEntity extends Entity implements Parcelable {

    @Column(primaryKey = true)
    public int local_id;

    public int is_uploaded;

    public String emailId;

    public long userid;

    public Date installTime;
    public final transient String ProductType = "Enterprise";

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * installTime must be non-null before this is called, because getTime() is invoked on it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(local_id);
        dest.writeInt(is_uploaded);
        dest.writeString(emailId);
        dest.writeLong(installTime.getTime());
    }

    public IDetailsEntity() {
    }

    public IDetailsEntity(Parcel parcel) {
        local_id = parcel.readInt();
        is_uploaded = parcel.readInt();
        emailId = parcel.readString();

        // Turns the stored milliseconds back into a Date for the same instant; the calendar's time
        // zone does not change that instant.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(parcel.readLong());

        installTime = calendar.getTime();
    }

    public static final Parcelable.Creator<IDetailsEntity> CREATOR = new Parcelable.Creator<IDetailsEntity>() {
        public IDetailsEntity createFromParcel(Parcel in) {
            return new IDetailsEntity(in);
        }

        public IDetailsEntity[] newArray(int size) {
            return new IDetailsEntity[size];
        }
    };

}
