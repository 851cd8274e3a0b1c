/*
 * Stored password row (local_id as key) that is also Parcelable. Its parcel carries only the
 * password, so a rebuilt object has local_id 0. C_PASSWORD gives the column name as a string for
 * queries.
 */
package com.jalrodex.android.security.shredderenterprise.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.garralia.ormdroid.Column;
import com.garralia.ormdroid.Entity;

public class UserEntity extends Entity implements Parcelable {

    @Column(primaryKey = true)
    public int local_id;

    public String password;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(password);
    }

    public UserEntity() {
    }

    /**
     * Reads the single string written by writeToParcel.
     */
    public UserEntity(Parcel parcel){
        password=parcel.readString();
    }

    public static final Parcelable.Creator<UserEntity> CREATOR = new Parcelable.Creator<UserEntity>() {
        public UserEntity createFromParcel(Parcel in) {
            return new UserEntity(in);
        }

        public UserEntity[] newArray(int size) {
            return new UserEntity[size];
        }
    };

    public static final transient String C_PASSWORD        = "password";
}
