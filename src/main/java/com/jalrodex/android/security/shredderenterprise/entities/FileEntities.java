package com.jalrodex.android.security.shredderenterprise.entities;

import com.jalrodex.android.security.shredderenterprise.enums.FileTypes;

import java.util.Date;

/**
 * List item for one file, holding its name, path, ids, creation date, type, a directory flag and a
 * SizeSummery size.
 */
public class FileEntities extends ListItem {

    public String display_name;
    public long bucket_id;

    public String path;

    public long _id;

    public Date created;

    public SizeSummery size;

    public FileTypes type;

    public boolean isDirectory;
}
