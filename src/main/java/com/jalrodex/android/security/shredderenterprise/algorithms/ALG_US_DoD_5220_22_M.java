/*
 * Describes a three-entry overwrite scheme: one-element int arrays holding 0 and then 1, followed
 * by a null entry, with a name and description. The no-argument constructor builds the list.
 * writeToParcel writes name, description and patterns to a Parcel in that order, and the Parcel
 * constructor reads them back in the same order. CREATOR is the static field Android uses to
 * rebuild an instance.
 */
package com.jalrodex.android.security.shredderenterprise.algorithms;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ALG_US_DoD_5220_22_M extends ShredAlgorithm implements Parcelable {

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
        // Returns 3, the trailing null included.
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
        // Parcel.writeValue, used by writeList, records each int array and the null entry.
        dest.writeList(this.patterns);
    }

    public ALG_US_DoD_5220_22_M()
    {
        this.name = "US DoD 5220.22-M";
        this.description = "This method shred files 3 times and there is one final pass to verify shredding by trying to read from shredded location.";
        this.patterns = new ArrayList<int[]>();
        int[] patt;

        patt = new int[1];
        patt[0] = 0;
        patterns.add(patt);

        patt = new int[1];
        patt[0] = 1;
        patterns.add(patt);

        // The third slot is null, so readers must check before indexing.
        patt = null;
        patterns.add(patt);
    }

    /**
     * This constructor is public, so code outside the class can also build an instance straight
     * from a Parcel. That parcel must hold the fields in writeToParcel's order.
     */
    public ALG_US_DoD_5220_22_M(Parcel in) {
        this.patterns = new ArrayList<int[]>();
        this.name = in.readString();
        this.description = in.readString();
        in.readList(this.patterns,null);
    }

    public static final Parcelable.Creator<ALG_US_DoD_5220_22_M> CREATOR = new Parcelable.Creator<ALG_US_DoD_5220_22_M>() {
        @Override
        public ALG_US_DoD_5220_22_M createFromParcel(Parcel in) {
            return new ALG_US_DoD_5220_22_M(in);
        }

        @Override
        public ALG_US_DoD_5220_22_M[] newArray(int size) {
            return new ALG_US_DoD_5220_22_M[size];
        }
    };
}
