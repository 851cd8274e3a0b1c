/*
 * Builds a 35-entry overwrite pattern list: four null entries, then 27 three-element int arrays
 * parsed from six-digit hex text by hexToBits, then four more nulls, plus a name and description.
 * hexToBits splits a hex number into byte values, most significant first. The no-argument
 * constructor is the only place hexToBits is called. The private Parcel constructor takes the
 * already-built arrays from the parcel instead, reading name, description and patterns in the
 * order writeToParcel wrote them, and CREATOR is how Android reaches that constructor.
 */
package com.jalrodex.android.security.shredderenterprise.algorithms;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class ALG_Gutmann extends ShredAlgorithm implements Parcelable {

    public String name;
    public String description;
    public List<int[]> patterns;



    /* Convert a hex string to the bit pattern it stands for, one byte value per element */
    public final int[] hexToBits(String hex) {
       // The engine writes each element as one byte, so "924924" gives {0x92, 0x49, 0x24} and
       // "000000" three zero bytes; leading zeros are kept. Non-hex input throws
       // NumberFormatException. The method is final, so subclasses cannot alter what the
       // constructor builds.
       BigInteger bi = new BigInteger(hex, 16);
        // The element count comes from the digit count, two digits per byte, not from the size of
        // the number. So for "000000" the array still has 3 slots, even though the BigInteger is
        // zero.
        int[] bits = new int[hex.length() / 2];
        for (int i = 0; i < bits.length; i++) {
            // Shifts the wanted byte down to the low end, then masks off the rest. For "924924"
            // with 3 elements: i=0 shifts by 16, giving 0x92; i=1 shifts by 8, giving 0x9249,
            // masked to 0x49; i=2 shifts by 0, masked to 0x24.
            bits[i] = bi.shiftRight(8 * (bits.length - 1 - i)).intValue() & 0xFF;
        }
        return bits;
    }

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
        // Counts nulls too, so the constructor's list gives 4 + 27 + 4 = 35.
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
        // writeList hands each element to Parcel.writeValue, which stores both int arrays and
        // nulls.
        dest.writeList(this.patterns);
    }

    public ALG_Gutmann()
    {
        this.name = "Gutmann 30 passes";
        this.description = "This method shred files 35 times.";
        this.patterns = new ArrayList<int[]>();
        int[] patt;
        // Pass 1-4

        for (int i = 0; i < 4; i++) {
            patt = null;
            patterns.add(patt);
        }

        // Pass 5-7
        patt = hexToBits("555555");
        patterns.add(patt);

        patt = hexToBits("AAAAAA");
        patterns.add(patt);

        patt = hexToBits("924924");
        patterns.add(patt);

        /* Pass 8-10 */
        patt = hexToBits("492492");
        patterns.add(patt);

        patt = hexToBits("249249");
        patterns.add(patt);

        // This yields three zero bytes.
        patt = hexToBits("000000");
        patterns.add(patt);

        /* Pass 11-13 */
        patt = hexToBits("111111");
        patterns.add(patt);

        patt = hexToBits("222222");
        patterns.add(patt);

        patt = hexToBits("333333");
        patterns.add(patt);

        /* Pass 14-16 */
        patt = hexToBits("444444");
        patterns.add(patt);

        patt = hexToBits("555555");
        patterns.add(patt);

        patt = hexToBits("666666");
        patterns.add(patt);

        // Pass 17-19
        patt = hexToBits("777777");
        patterns.add(patt);

        patt = hexToBits("888888");
        patterns.add(patt);

        patt = hexToBits("999999");
        patterns.add(patt);

        /* Pass 20-22 */
        patt = hexToBits("AAAAAA");
        patterns.add(patt);

        patt = hexToBits("BBBBBB");
        patterns.add(patt);

        patt = hexToBits("CCCCCC");
        patterns.add(patt);

        /* Pass 23-25 */
        patt = hexToBits("DDDDDD");
        patterns.add(patt);

        patt = hexToBits("EEEEEE");
        patterns.add(patt);

        patt = hexToBits("FFFFFF");
        patterns.add(patt);

        /* Pass 26-28 */
        patt = hexToBits("924924");
        patterns.add(patt);

        patt = hexToBits("492492");
        patterns.add(patt);

        patt = hexToBits("249249");
        patterns.add(patt);

        /* Pass 29-31 */
        patt = hexToBits("6DB6DB");
        patterns.add(patt);

        patt = hexToBits("B6DB6D");
        patterns.add(patt);

        patt = hexToBits("DB6DB6");
        patterns.add(patt);

        // Four trailing nulls close the list, matching the four that open it.
        for (int i = 0; i < 4; i++) {
            patt = null;
            patterns.add(patt);
        }
    }

    private ALG_Gutmann(Parcel in) {
        // Created first because readList appends into an existing list. A null class loader
        // suffices for int arrays and nulls.
        this.patterns = new ArrayList<int[]>();
        this.name = in.readString();
        this.description = in.readString();
        in.readList(this.patterns,null);
    }

    public static final Parcelable.Creator<ALG_Gutmann> CREATOR = new Parcelable.Creator<ALG_Gutmann>() {
        @Override
        public ALG_Gutmann createFromParcel(Parcel in) {
            return new ALG_Gutmann(in);
        }

        @Override
        public ALG_Gutmann[] newArray(int size) {
            return new ALG_Gutmann[size];
        }
    };
}
