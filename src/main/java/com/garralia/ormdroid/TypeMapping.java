/*
 * The contract Entity and Query use for each field type. javaType selects the mapping, sqlType
 * gives the column type for CREATE TABLE, and decodeValue turns a cursor cell into the value set
 * on the field, given the rows loaded so far in loadChain.
 */
package com.garralia.ormdroid;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Maps one Java field type to its SQL column type and reads it back from a cursor.
 */
public interface TypeMapping {
	Class<?> javaType();

	String sqlType(Class<?> cls);

	/** The value as an SQL literal. */
	String encodeValue(SQLiteDatabase db, Object value);

	<T extends Entity> Object decodeValue(SQLiteDatabase db, Field field, Cursor c, int idx, ArrayList<T> loadChain);
}
