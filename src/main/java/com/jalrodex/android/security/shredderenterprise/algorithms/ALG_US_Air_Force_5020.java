/*
 * Describes a three-entry overwrite scheme: a null entry, then one-element int arrays holding 0
 * and 1, with a name and description. The no-argument constructor builds the list. writeToParcel
 * and the private Parcel constructor move name, description and patterns through a Parcel in that
 * order, and CREATOR is the static field Android uses to recreate an instance.
 */
package com.jalrodex.android.security.shredderenterprise.algorithms;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ALG_US_Air_Force_5020 extends ShredAlgorithm implements Parcelable {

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
        // Returns 3, the leading null included.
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
        // Parcel.writeValue, called per element by writeList, stores nulls and int arrays alike.
        dest.writeList(this.patterns);
    }

    public ALG_US_Air_Force_5020()
    {
        this.name = "US Air Force 5020";
        this.description = "This method shred files 3 times using 1's, 0's & a random character. There is one final pass to verify shredding by trying to read from shredded location.";
        this.patterns = new ArrayList<int[]>();
        int[] patt;

        // The null comes first here, so a reader cannot assume that the first entry holds an
        // array.
        patt = null;
        patterns.add(patt);

        patt = new int[1];
        patt[0] = 0;
        patterns.add(patt);

        patt = new int[1];
        patt[0] = 1;
        patterns.add(patt);
    }

    private ALG_US_Air_Force_5020(Parcel in) {
        // Created before readList, which appends into it. A null class loader is enough for int
        // arrays and nulls.
        this.patterns = new ArrayList<int[]>();
        this.name = in.readString();
        this.description = in.readString();
        in.readList(this.patterns,null);
    }

    public static final Parcelable.Creator<ALG_US_Air_Force_5020> CREATOR = new Parcelable.Creator<ALG_US_Air_Force_5020>() {
        @Override
        public ALG_US_Air_Force_5020 createFromParcel(Parcel in) {
            return new ALG_US_Air_Force_5020(in);
        }

        @Override
        public ALG_US_Air_Force_5020[] newArray(int size) {
            return new ALG_US_Air_Force_5020[size];
        }
    };
}
