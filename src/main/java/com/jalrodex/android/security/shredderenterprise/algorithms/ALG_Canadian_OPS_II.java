/*
 * Describes an overwrite scheme as a list of seven entries: six one-element int arrays alternating
 * 0 and 1, starting with 0, followed by one null entry, together with a name and description. The
 * no-argument constructor builds the list. writeToParcel and the private Parcel constructor move
 * name, description and patterns through a Parcel in that order, and CREATOR is the hook Android
 * calls to recreate an instance.
 */
package com.jalrodex.android.security.shredderenterprise.algorithms;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ALG_Canadian_OPS_II extends ShredAlgorithm implements Parcelable {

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
        // Returns 7 for the list the no-argument constructor builds, the trailing null included.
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
        // writeList passes each element to Parcel.writeValue, which records int arrays and nulls
        // alike.
        dest.writeList(this.patterns);
    }

    public ALG_Canadian_OPS_II()
    {
        this.name = "Canadian OPS-II";
        this.description = "This method shred files 7 times using 0,1 & a random character and verifies shredding by reading one time.";
        this.patterns = new ArrayList<int[]>();
        int[] patt;

        // Each entry gets a new array, so changing one entry through getPatterns leaves the other
        // entries with the same value untouched.
        patt = new int[1];
        patt[0] = 0;
        patterns.add(patt);

        patt = new int[1];
        patt[0] = 1;
        patterns.add(patt);

        patt = new int[1];
        patt[0] = 0;
        patterns.add(patt);

        patt = new int[1];
        patt[0] = 1;
        patterns.add(patt);

        patt = new int[1];
        patt[0] = 0;
        patterns.add(patt);

        patt = new int[1];
        patt[0] = 1;
        patterns.add(patt);

        // The last slot is null and carries no array, so any reader of the entries must handle it.
        patt = null;
        patterns.add(patt);
    }

    private ALG_Canadian_OPS_II(Parcel in) {
        // readList appends into the list it is given, so the list must exist first. The reads must
        // match the write order.
        this.patterns = new ArrayList<int[]>();
        this.name = in.readString();
        this.description = in.readString();
        in.readList(this.patterns,null);
    }

    public static final Parcelable.Creator<ALG_Canadian_OPS_II> CREATOR = new Parcelable.Creator<ALG_Canadian_OPS_II>() {
        @Override
        public ALG_Canadian_OPS_II createFromParcel(Parcel in) {
            return new ALG_Canadian_OPS_II(in);
        }

        @Override
        public ALG_Canadian_OPS_II[] newArray(int size) {
            return new ALG_Canadian_OPS_II[size];
        }
    };
}
