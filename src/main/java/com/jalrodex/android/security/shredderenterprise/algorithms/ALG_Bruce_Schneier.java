/*
 * Describes an overwrite scheme as an ordered list of seven entries: a one-element int array
 * holding 1, one holding 0, then five null entries, with a name and description. The no-argument
 * constructor builds the list. A Parcel round trip writes and reads name, description and patterns
 * in that order, and CREATOR lets Android rebuild the object from a Parcel.
 */
package com.jalrodex.android.security.shredderenterprise.algorithms;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ALG_Bruce_Schneier extends ShredAlgorithm implements Parcelable {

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
        // Null entries count too, so the constructor's list gives 7.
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
        // Parcel.writeValue, used by writeList for each element, handles both int arrays and
        // nulls, so the null slots survive the trip.
        dest.writeList(this.patterns);
    }

    public ALG_Bruce_Schneier()
    {
        this.name = "Bruce Schneier";
        this.description = "This method shred files 7 times using random characters and verifies shredding by reading one time." ;
        this.patterns = new ArrayList<int[]>();
        int[] patt;


                patt = new int[1];
                patt[0] = 1;
                patterns.add(patt);

                patt = new int[1];
                patt[0] = 0;
                patterns.add(patt);


            // Each add of null makes its own list slot. getPatterns returns these nulls as they
            // are, so code reading an entry must check for null before indexing it.
            patt = null;
            patterns.add(patt);



        patt = null;
        patterns.add(patt);


        patt = null;
        patterns.add(patt);


        patt = null;
        patterns.add(patt);


        patt = null;
        patterns.add(patt);
    }

    private ALG_Bruce_Schneier(Parcel in) {
        // Created before readList because readList fills a given list. A null class loader is
        // enough here, since the values are int arrays and nulls, not custom Parcelables.
        this.patterns = new ArrayList<int[]>();
        this.name = in.readString();
        this.description = in.readString();
        in.readList(this.patterns,null);
    }

    public static final Parcelable.Creator<ALG_Bruce_Schneier> CREATOR = new Parcelable.Creator<ALG_Bruce_Schneier>() {
        @Override
        public ALG_Bruce_Schneier createFromParcel(Parcel in) {
            return new ALG_Bruce_Schneier(in);
        }

        @Override
        public ALG_Bruce_Schneier[] newArray(int size) {
            return new ALG_Bruce_Schneier[size];
        }
    };
}
