/*
 * Storage usage for one StorageSource, broken down into six SizeSummery figures: media, documents,
 * other, free, used and total. It is Parcelable, so it can be handed between components in one
 * piece. The source is written as its enum name and mapped back by comparing strings. The size
 * figures go through writeValue and readValue, and they are read back in the same order they were
 * written.
 */
package com.jalrodex.android.security.shredderenterprise.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalrodex.android.security.shredderenterprise.enums.StorageSource;

public class GraphEntity implements Parcelable {

    public StorageSource source;

    public String SourceDisplyName;


    public SizeSummery mediaFilesSizeInfo;

    public SizeSummery documentsFilesSizeInfo;

    public SizeSummery otherFilesSizeInfo;

    public SizeSummery freeSpaceSizeInfo;

    public SizeSummery usedSpaceSizeInfo;

    public SizeSummery totalSpaceSizeInfo;


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * source must be non-null here, because name() is called on it; the six SizeSummery fields may
     * be null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(source.name());
        dest.writeString(SourceDisplyName);
        dest.writeValue(mediaFilesSizeInfo);
        dest.writeValue(documentsFilesSizeInfo);
        dest.writeValue(otherFilesSizeInfo);
        dest.writeValue(freeSpaceSizeInfo);
        dest.writeValue(usedSpaceSizeInfo);
        dest.writeValue(totalSpaceSizeInfo);
    }

    public GraphEntity() {
    }

    public GraphEntity(Parcel parcel) {

        // This is the enum name written first in writeToParcel, so it must be read before anything
        // else.
        String name = parcel.readString();

        // Matches case-insensitively against three StorageSource constants. Any other name leaves
        // source null: for example, a constant added to StorageSource but not to this chain comes
        // back as null.
        if (name.equalsIgnoreCase(StorageSource.ALL_STORAGE.name()))
            source = StorageSource.ALL_STORAGE;
        else if (name.equalsIgnoreCase(StorageSource.INTERNAL_STORAGE_ONLY.name()))
            source = StorageSource.INTERNAL_STORAGE_ONLY;
        else if (name.equalsIgnoreCase(StorageSource.EXTERNAL_STORAGE_ONLY.name()))
            source = StorageSource.EXTERNAL_STORAGE_ONLY;

        SourceDisplyName = parcel.readString();

        // readValue rebuilds each SizeSummery through its CREATOR, found with the app's class
        // loader, and returns null where null was written, so these fields may be null.
        mediaFilesSizeInfo = (SizeSummery) parcel.readValue(SizeSummery.class.getClassLoader());
        documentsFilesSizeInfo = (SizeSummery) parcel.readValue(SizeSummery.class.getClassLoader());
        otherFilesSizeInfo = (SizeSummery) parcel.readValue(SizeSummery.class.getClassLoader());
        freeSpaceSizeInfo = (SizeSummery) parcel.readValue(SizeSummery.class.getClassLoader());
        usedSpaceSizeInfo = (SizeSummery) parcel.readValue(SizeSummery.class.getClassLoader());
        totalSpaceSizeInfo = (SizeSummery) parcel.readValue(SizeSummery.class.getClassLoader());
    }

    public static final Parcelable.Creator<GraphEntity> CREATOR = new Parcelable.Creator<GraphEntity>() {
        public GraphEntity createFromParcel(Parcel in) {
            return new GraphEntity(in);
        }

        public GraphEntity[] newArray(int size) {
            return new GraphEntity[size];
        }
    };

}
