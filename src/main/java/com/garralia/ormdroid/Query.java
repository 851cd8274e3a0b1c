/*
 * Builds and runs a SELECT on one entity type's table and fills new instances by reflection. where
 * and orderBy only store SQL fragments and return the query for chaining. execute and executeMulti
 * both go through run, which makes sure the table exists through Entity.open and decodes every
 * column of Entity.columns through its TypeMapping.
 */
package com.garralia.ormdroid;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * A SELECT over the table of one entity type: an optional SQL condition and sort order.
 */
public class Query<T extends Entity> {
	private final Class<T> type;
	private String where;
	private String orderBy;

	Query(Class<T> type) {
		this.type = type;
	}

	public Query<T> where(String where) {
		// The text goes to SQLite unchanged and has no bound arguments, so any values in it must
		// already be SQL literals.
		this.where = where;
		return this;
	}

	public Query<T> orderBy(boolean descending, String... columns) {
		StringBuilder sb = new StringBuilder();
		// Example: orderBy(true, "date", "id") gives "date DESC, id DESC". Each call replaces the
		// previous order.
		for (String c : columns) sb.append(sb.length() == 0 ? "" : ", ").append(c).append(descending ? " DESC" : " ASC");
		orderBy = sb.toString();
		return this;
	}

	/** The first row, or null when none matches. */
	public T execute() {
		// LIMIT 1 leaves the choice of row to SQLite, so without orderBy the row returned is not
		// fixed.
		List<T> rows = run("1");
		return rows.isEmpty() ? null : rows.get(0);
	}

	public List<T> executeMulti() {
		return run(null);
	}

	private List<T> run(String limit) {
		SQLiteDatabase db = Entity.open(type);
		List<Field> columns = Entity.columns(type);
		ArrayList<T> rows = new ArrayList<T>();
		Cursor c = db.query(type.getSimpleName(), null, where, null, null, null, orderBy, limit);
		try {
			while (c.moveToNext()) {
				// Needs a no-argument constructor. It is fetched with getDeclaredConstructor and
				// no setAccessible, so it must be accessible from this package.
				T row = type.getDeclaredConstructor().newInstance();
				for (Field f : columns) {
					int i = c.getColumnIndexOrThrow(f.getName());
					// A NULL cell sets null only on object fields. Primitive fields cannot hold
					// null, so they always go through the mapping. The rows loaded so far are
					// passed along as loadChain.
					f.set(row, c.isNull(i) && !f.getType().isPrimitive() ? null
							: Entity.mapping(f.getType()).decodeValue(db, f, c, i, rows));
				}
				rows.add(row);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		} finally {
			c.close();
		}
		return rows;
	}
}
