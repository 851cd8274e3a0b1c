/*
 * Stores int, long and boolean fields as INTEGER columns and turns them back into the field's
 * boxed type. There is one instance per Java type, and Entity.mapping chooses among them.
 */
package com.garralia.ormdroid;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Mapping for int, long and boolean fields, all stored as INTEGER (booleans as 0/1).
 */
public class NumericTypeMapping implements TypeMapping {
	private final Class<?> type;

	public NumericTypeMapping(Class<?> type) {
		this.type = type;
	}

	@Override
	public Class<?> javaType() {
		return type;
	}

	@Override
	public String sqlType(Class<?> cls) {
		return "INTEGER";
	}

	@Override
	public String encodeValue(SQLiteDatabase db, Object value) {
		// Example: Boolean.TRUE gives "1" and 42L gives "42". The value must not be null.
		return value instanceof Boolean ? ((Boolean) value ? "1" : "0") : value.toString();
	}

	@Override
	public <T extends Entity> Object decodeValue(SQLiteDatabase db, Field field, Cursor c, int idx, ArrayList<T> loadChain) {
		long v = c.getLong(idx);
		// Every column is read as a long and then narrowed by field type. Any nonzero value
		// decodes as true, and the int cast keeps only the low 32 bits.
		if (type == boolean.class) return v != 0;
		return type == long.class ? (Object) v : (Object) (int) v;
	}
}
