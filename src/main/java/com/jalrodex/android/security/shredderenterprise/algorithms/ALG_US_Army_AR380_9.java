/*
 * Describes a three-entry overwrite scheme: one-element int arrays holding 1 and then 0, followed
 * by a null entry, with a name and description. The no-argument constructor builds the list.
 * writeToParcel and the private Parcel constructor carry name, description and patterns through a
 * Parcel in that order, and CREATOR is the static field Android uses to rebuild an instance.
 */
package com.jalrodex.android.security.shredderenterprise.algorithms;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ALG_US_Army_AR380_9 extends ShredAlgorithm implements Parcelable {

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
        // Returns 3, the final null included.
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
        // writeList stores each element through Parcel.writeValue, which handles the int arrays
        // and the null.
        dest.writeList(this.patterns);
    }

    public ALG_US_Army_AR380_9()
    {
        this.name = "US Army AR380-19";
        this.description = "This method shred files 3 times using US Army algorithm and there is one final pass to verify shredding by trying to read from shredded location.";
        this.patterns = new ArrayList<int[]>();
        int[] patt;

        patt = new int[1];
        patt[0] = 1;
        patterns.add(patt);

        patt = new int[1];
        patt[0] = 0;
        patterns.add(patt);

        // The last slot holds no array, so readers must test for null.
        patt = null;
        patterns.add(patt);


    }

    private ALG_US_Army_AR380_9(Parcel in) {
        // Must exist before readList, which adds entries to a given list. Reads follow the write
        // order.
        this.patterns = new ArrayList<int[]>();
        this.name = in.readString();
        this.description = in.readString();
        in.readList(this.patterns,null);
    }

    public static final Parcelable.Creator<ALG_US_Army_AR380_9> CREATOR = new Parcelable.Creator<ALG_US_Army_AR380_9>() {
        @Override
        public ALG_US_Army_AR380_9 createFromParcel(Parcel in) {
            return new ALG_US_Army_AR380_9(in);
        }

        @Override
        public ALG_US_Army_AR380_9[] newArray(int size) {
            return new ALG_US_Army_AR380_9[size];
        }
    };


}
