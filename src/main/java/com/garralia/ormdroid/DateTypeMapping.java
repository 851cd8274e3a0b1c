/*
 * Maps java.util.Date values to a column that is BIGINT by default and holds epoch milliseconds.
 * Decoding reads a long from the cursor, and encoding writes the millisecond count as a
 * double-quoted literal. The public fields let callers change the reported Java class and SQL type
 * name.
 */
package com.garralia.ormdroid;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;

public class DateTypeMapping implements TypeMapping {
	public Class<?> dateClass = Date.class;

	public String sqlTypeName = "BIGINT";

	@Override
	public <T extends Entity> Object decodeValue(SQLiteDatabase db, Field field, Cursor resultSet, int idx, ArrayList<T> loadChain) {
		return new Date(resultSet.getLong(idx));
	}

	@Override
	public String encodeValue(SQLiteDatabase db, Object value) {
		return '\"' + Long.toString(((Date)value).getTime()) + '\"';
	}

	@Override
	public String sqlType(Class<?> cls) {
		return sqlTypeName;
	}

	@Override
	public Class<?> javaType() {
		return dateClass;
	}
}
