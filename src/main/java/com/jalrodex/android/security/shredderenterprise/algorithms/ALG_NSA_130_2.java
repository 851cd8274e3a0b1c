/*
 * Describes an overwrite scheme whose pattern list holds two null entries and no int arrays, with
 * a name and description. The no-argument constructor builds the list. writeToParcel and the
 * private Parcel constructor move name, description and patterns through a Parcel in that order,
 * and CREATOR is the static field Android uses to recreate an instance from a Parcel.
 */
package com.jalrodex.android.security.shredderenterprise.algorithms;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ALG_NSA_130_2 extends ShredAlgorithm implements Parcelable {

    public String name;
    public String description;
    public List<int[]> patterns;


    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public String getDiscription() {
        return this.description;
    }

    @Override
    public List<int[]> getPatterns() {
        return this.patterns;
    }

    @Override
    public int getPatternsCount() {
        // Returns 2, both of them null entries.
        return this.patterns.size();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.description);
        // Parcel.writeValue, used by writeList, records null elements, so both slots survive a
        // round trip.
        dest.writeList(this.patterns);
    }

    public ALG_NSA_130_2()
    {
        this.name = "NSA 130-2";
        this.description = "This method shred files 2 times and there is one final pass to verify shredding.";
        this.patterns = new ArrayList<int[]>();
        int[] patt;

        // Neither entry carries an array, so this list gives no byte values at all. Code reading
        // it must handle null in every slot.
        patt = null;
        patterns.add(patt);

        patt = null;
        patterns.add(patt);



    }

    private ALG_NSA_130_2(Parcel in) {
        // Must exist before readList, which fills a given list. Reads follow the write order.
        this.patterns = new ArrayList<int[]>();
        this.name = in.readString();
        this.description = in.readString();
        in.readList(this.patterns,null);
    }

    public static final Parcelable.Creator<ALG_NSA_130_2> CREATOR = new Parcelable.Creator<ALG_NSA_130_2>() {
        @Override
        public ALG_NSA_130_2 createFromParcel(Parcel in) {
            return new ALG_NSA_130_2(in);
        }

        @Override
        public ALG_NSA_130_2[] newArray(int size) {
            return new ALG_NSA_130_2[size];
        }
    };
}
