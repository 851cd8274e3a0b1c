/*
 * Entity with no fields of its own; parcelling it writes nothing, since writeToParcel is empty.
 */
package com.jalrodex.android.security.shredderenterprise.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.garralia.ormdroid.Entity;

public class FeedbackEntity extends Entity implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
