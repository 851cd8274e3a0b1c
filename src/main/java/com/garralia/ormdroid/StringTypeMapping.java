/*
 * Maps a Java class to one fixed SQL column type for text storage. Values are written as
 * SQL-escaped string literals of their toString() and read back as the cursor's string at the
 * given column index.
 */
package com.garralia.ormdroid;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Default mapping for String objects.
 */
public class StringTypeMapping implements TypeMapping {
    public Class<?> mappedClass;
    public String sqlTypeName;

    public StringTypeMapping(Class<?> mappedClass, String sqlTypeName){
        this.mappedClass = mappedClass;
        this.sqlTypeName = sqlTypeName;
    }

    @Override
    public Class<?> javaType() {
        return mappedClass;
    }

    @Override
    public String sqlType(Class<?> col) {
        return sqlTypeName;
    }

    @Override
    public String encodeValue(SQLiteDatabase db, Object o) {
        // Escaping wraps the text in single quotes and doubles any embedded quote. A null value
        // throws here, because toString() is called on it directly.
        return DatabaseUtils.sqlEscapeString(o.toString());
    }

    @Override
    public <T extends Entity> Object decodeValue(SQLiteDatabase db, Field f, Cursor c, int n, ArrayList<T> ct) {
        return c.getString(n);
    }
}
