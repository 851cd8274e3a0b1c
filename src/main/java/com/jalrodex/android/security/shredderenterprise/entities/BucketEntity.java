/*
 * List item for a group of files, with a display name, id, type and its own list of FileEntities.
 */
package com.jalrodex.android.security.shredderenterprise.entities;

import com.jalrodex.android.security.shredderenterprise.enums.FileTypes;

import java.util.ArrayList;
import java.util.List;

public class BucketEntity extends ListItem {

    public String display_name;

    public long _id;

    /**
     * Set separately from files, so it can differ from getFilesCount.
     */
    public int count;

    public FileTypes type;

    public List<FileEntities> files;

    public BucketEntity() {
        files = new ArrayList<FileEntities>();
    }

    public int getFilesCount() {
        return files.size();
    }
}
