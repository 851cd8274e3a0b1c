/*
 * ormdroid row for one recorded operation: its type, method, date, size and file totals, elapsed
 * time, status and upload flag. entryTime is stamped with the current time when the object is
 * constructed.
 */
package com.jalrodex.android.security.shredderenterprise.entities;

import com.garralia.ormdroid.Column;
import com.garralia.ormdroid.Entity;

import java.util.Date;

public class UStaticEntity extends Entity
{
    @Column(primaryKey=true)
	public int local_id;
	public int uid;
	public String type;
	public String method;
	public String  date;
	public int  times;
	public String totalSize;
	public String totalSizeInByte;
	public int totalFile;
    public String time_elapsed;

	public int successfullyErased;
	public int isDeletedRequested;
	public String operationStatus;
	public int isUploaded;
	
	public Date entryTime = new Date();
}
