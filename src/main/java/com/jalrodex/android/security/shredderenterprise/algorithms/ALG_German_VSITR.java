/*
 * Describes an overwrite scheme as a list of seven one-element int arrays, with a name and
 * description. The first six alternate 0 and 1, starting with 0, and the last holds 170. The
 * no-argument constructor builds the list. writeToParcel and the private Parcel constructor carry
 * name, description and patterns through a Parcel in that order, and CREATOR is the static field
 * Android uses to rebuild an instance.
 */
package com.jalrodex.android.security.shredderenterprise.algorithms;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ALG_German_VSITR extends ShredAlgorithm implements Parcelable {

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
        // Returns 7. Every entry is a one-element array, so none is null.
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
        // Parcel.writeValue, called by writeList per element, tags each int array so it reads back
        // as int[].
        dest.writeList(this.patterns);
    }

    public ALG_German_VSITR()
    {
        this.name = "German VSITR";
        this.description = "This method shred files 7 times using 0, 1 & 10 and verifies shredding by reading one time.";
        this.patterns = new ArrayList<int[]>();
        int[] patt;

        // A fresh array per entry keeps the repeated 0 and 1 entries independent of one another.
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

        // The seventh entry breaks the 0/1 alternation with 170 but keeps the same one-element
        // shape.
        patt = new int[1];
        patt[0] = 170;
        patterns.add(patt);
    }

    private ALG_German_VSITR(Parcel in) {
        // Must exist before readList, which adds to a given list. Field reads follow
        // writeToParcel's order.
        this.patterns = new ArrayList<int[]>();
        this.name = in.readString();
        this.description = in.readString();
        in.readList(this.patterns,null);
    }

    public static final Parcelable.Creator<ALG_German_VSITR> CREATOR = new Parcelable.Creator<ALG_German_VSITR>() {
        @Override
        public ALG_German_VSITR createFromParcel(Parcel in) {
            return new ALG_German_VSITR(in);
        }

        @Override
        public ALG_German_VSITR[] newArray(int size) {
            return new ALG_German_VSITR[size];
        }
    };
}
