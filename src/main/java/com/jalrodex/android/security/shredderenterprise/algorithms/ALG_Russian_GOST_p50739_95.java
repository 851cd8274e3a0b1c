/*
 * Describes a two-entry overwrite scheme: a one-element int array holding 0, then a null entry,
 * together with a name and description. The no-argument constructor builds the list. writeToParcel
 * and the private Parcel constructor carry name, description and patterns through a Parcel in that
 * order, and CREATOR is the static field Android looks up to rebuild an instance.
 */
package com.jalrodex.android.security.shredderenterprise.algorithms;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ALG_Russian_GOST_p50739_95 extends ShredAlgorithm implements Parcelable {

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
        // Returns 2, counting the trailing null.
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
        // writeList passes each element to Parcel.writeValue, which handles both the int array and
        // the null.
        dest.writeList(this.patterns);
    }

    public ALG_Russian_GOST_p50739_95()
    {
        this.name = "Russian GOST p50739-95";
        this.description = "This method shred files 2 times using Russian gost algorithm and verifies shredding by reading  one time.";
        this.patterns = new ArrayList<int[]>();
        int[] patt;

        patt = new int[1];
        patt[0] = 0;
        patterns.add(patt);

        // The second slot is null, so readers must check before indexing it.
        patt = null;
        patterns.add(patt);
    }

    private ALG_Russian_GOST_p50739_95(Parcel in) {
        // readList appends into a given list, so it is created first. The reads must match
        // writeToParcel's order.
        this.patterns = new ArrayList<int[]>();
        this.name = in.readString();
        this.description = in.readString();
        in.readList(this.patterns,null);
    }

    public static final Parcelable.Creator<ALG_Russian_GOST_p50739_95> CREATOR = new Parcelable.Creator<ALG_Russian_GOST_p50739_95>() {
        @Override
        public ALG_Russian_GOST_p50739_95 createFromParcel(Parcel in) {
            return new ALG_Russian_GOST_p50739_95(in);
        }

        @Override
        public ALG_Russian_GOST_p50739_95[] newArray(int size) {
            return new ALG_Russian_GOST_p50739_95[size];
        }
    };
}
