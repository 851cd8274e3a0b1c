/*
 * Describes one shredding algorithm: its display name, description text and list of patterns,
 * exposed through the ShredAlgorithm getters. The no-argument constructor builds a fixed
 * three-entry pattern list. The Parcel constructor instead starts with an empty list and fills it
 * from the parcel. Both read and write go name, description, patterns, and they must stay in that
 * order.
 */
package com.jalrodex.android.security.shredderenterprise.algorithms;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ALG_US_DoE_M205_1_2 extends ShredAlgorithm  implements Parcelable {

    public String algorithmName = "US DoE M205.1-2";
    public String description = "This method shred files 7 times using random characters and verifies shredding by reading one time.";
    public List<int[]> patterns;

    @Override
    public List<int[]> getPatterns() {
        return patterns;
    }

    @Override
    public String getDiscription() {
        return description;
    }

    @Override
    public String getName() {
        return algorithmName;
    }

    @Override
    public int getPatternsCount() {
        return patterns.size();
    }


    /**
     * Two null entries and one array holding 1, so getPatternsCount returns 3 for a freshly built
     * instance.
     */
    public ALG_US_DoE_M205_1_2() {
        patterns = new ArrayList<int[]>();
        patterns.add(null);
        patterns.add(null);
        patterns.add(new int[]{1});
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(algorithmName);
        dest.writeString(description);
        // The list may hold nulls, and writeList records each entry along with its type, so the
        // nulls come back as nulls.
        dest.writeList(patterns);
    }

    public ALG_US_DoE_M205_1_2(Parcel parcel) {
        patterns = new ArrayList<int[]>();
        this.algorithmName = parcel.readString();
        this.description = parcel.readString();
        // readList appends to the empty list created just above, so the result holds exactly the
        // entries that were written.
        parcel.readList(patterns, null);
    }

    public static final Parcelable.Creator<ALG_US_DoE_M205_1_2> CREATOR
            = new Parcelable.Creator<ALG_US_DoE_M205_1_2>() {
        public ALG_US_DoE_M205_1_2 createFromParcel(Parcel in) {
            return new ALG_US_DoE_M205_1_2(in);
        }

        public ALG_US_DoE_M205_1_2[] newArray(int size) {
            return new ALG_US_DoE_M205_1_2[size];
        }
    };

}
