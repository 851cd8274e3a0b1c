/*
 * Holds a byte size and a count, and turns the size into readable text using binary units up to
 * GB. It parcels as two longs, realSize first and then count.
 */
package com.jalrodex.android.security.shredderenterprise.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class SizeSummery implements Parcelable {
    
    public long realSize;

    public long count;

    public String getSizeToShow() {
        return formatSize(this.realSize);
    }

    /**
     * Each step up needs strictly more than 1024, and digits are cut rather than rounded, to at
     * most two decimals. For example, 1024 gives "1024 Bytes" and 1536 gives "1.5 KB". 5,000,000
     * becomes 4882.8125 KB, then 4.768 MB, shown as "4.76 MB". Values at or below 1024 leave temp
     * at 0, so the MB and GB checks are skipped. GB is the largest unit, so 2 TB shows as "2048
     * GB".
     */
    public final String formatSize(long value) {
        DecimalFormat decimalFormat = new DecimalFormat("#.##");
        decimalFormat.setRoundingMode(RoundingMode.DOWN);

        double temp = 0;
        String sizeToShow = "";

        if (value > 1024) {
            temp = value / 1024.0;
            sizeToShow = decimalFormat.format(temp) + " KB";
        } else {
            sizeToShow = decimalFormat.format(value) + " Bytes";
        }
        if (temp > 1024) {
            temp = temp / 1024;
            sizeToShow = decimalFormat.format(temp) + " MB";
        }
        if (temp > 1024) {
            temp = temp / 1024;
            sizeToShow = decimalFormat.format(temp) + " GB";
        }

        return sizeToShow;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(realSize);
        dest.writeLong(count);
    }

    public SizeSummery() {
    }

    /**
     * Leaves count at 0.
     */
    public SizeSummery(long value) {
        this.realSize = value;
    }

    public SizeSummery(Parcel parcel) {
        realSize = parcel.readLong();
        count = parcel.readLong();
    }

    public static final Parcelable.Creator<SizeSummery> CREATOR
            = new Parcelable.Creator<SizeSummery>() {
        public SizeSummery createFromParcel(Parcel in) {
            return new SizeSummery(in);
        }

        public SizeSummery[] newArray(int size) {
            return new SizeSummery[size];
        }
    };


}
