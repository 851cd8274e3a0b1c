/*
 * Defines a one-pass overwrite scheme whose pattern list holds a single one-element int array with
 * the value 0, plus a display name and description. The no-argument constructor builds these
 * values. writeToParcel and the private Parcel constructor carry them through an Android Parcel in
 * the fixed order name, description, patterns, and CREATOR is the static field Android looks up to
 * rebuild an instance.
 */
package com.jalrodex.android.security.shredderenterprise.algorithms;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ALG_British_HMG_IS5_Baseline extends ShredAlgorithm implements Parcelable {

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
        // Counts list entries, so it returns 1 for the list built by the no-argument constructor.
        return this.patterns.size();
    }


    @Override
    public int describeContents() {
        // Zero tells Android that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.description);
        // writeList stores each element through Parcel.writeValue, which tags int arrays and
        // nulls, so the entries come back as int[] when read.
        dest.writeList(this.patterns);
    }

    public ALG_British_HMG_IS5_Baseline()
    {
        this.name = "British HMG IS5 Baseline";
        this.description = "This method shred files one time. This is the quickest method to shred files.";
        this.patterns = new ArrayList<int[]>();
        int[] patt = new int[1];
        patt[0] = 0;
        this.patterns.add(patt);
    }

    private ALG_British_HMG_IS5_Baseline(Parcel in) {
        // The list is created before readList because readList appends into a list it is given
        // rather than returning one. The reads must follow writeToParcel's order.
        this.patterns = new ArrayList<int[]>();
        this.name = in.readString();
        this.description = in.readString();
        in.readList(this.patterns,null);
    }

    public static final Parcelable.Creator<ALG_British_HMG_IS5_Baseline> CREATOR = new Parcelable.Creator<ALG_British_HMG_IS5_Baseline>() {
        @Override
        public ALG_British_HMG_IS5_Baseline createFromParcel(Parcel in) {
            return new ALG_British_HMG_IS5_Baseline(in);
        }

        @Override
        public ALG_British_HMG_IS5_Baseline[] newArray(int size) {
            return new ALG_British_HMG_IS5_Baseline[size];
        }
    };

}
