/*
 * Maps entity classes to SQLite tables by reflection. open creates a type's table once per
 * database, building the column list from columns() and each field's TypeMapping. Query reads rows
 * back through the same column list and mappings, and save writes a row with INSERT OR REPLACE.
 * The created set is shared with ORMDroidApplication, which clears it when it opens another
 * database so that tables are made again there. ORMDroidApplication.initialize must run before
 * open, save or any Query, because they all use its database.
 */
package com.garralia.ormdroid;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Base of a table row. The table is named after the class; its columns are the public fields that are
 * not static, final or transient; the @Column(primaryKey = true) field is the INTEGER PRIMARY KEY.
 */
public abstract class Entity {
	/**
	 * Looked up by exact class in mapping(); a field type not listed here, such as Integer or
	 * double, makes table creation and loading throw. save binds Date fields as their millisecond
	 * time.
	 */
	private static final TypeMapping[] MAPPINGS = {
			new NumericTypeMapping(int.class), new NumericTypeMapping(long.class),
			new NumericTypeMapping(boolean.class), new StringTypeMapping(String.class, "TEXT"), new DateTypeMapping() };

	/** Tables created in the open database. */
	static final Set<Class<?>> created = new HashSet<Class<?>>();

	public static <T extends Entity> Query<T> query(Class<T> type) {
		return new Query<T>(type);
	}

	/**
	 * Compares classes with ==, so a boxed type such as Long does not match the long mapping.
	 */
	static TypeMapping mapping(Class<?> type) {
		for (TypeMapping m : MAPPINGS) {
			if (m.javaType() == type) return m;
		}
		throw new IllegalArgumentException("No mapping for " + type);
	}

	/**
	 * getFields returns only public fields, inherited ones included. open, save and Query each
	 * call this and match columns by name, not by position.
	 */
	static List<Field> columns(Class<?> type) {
		List<Field> columns = new ArrayList<Field>();
		for (Field f : type.getFields()) {
			int m = f.getModifiers();
			if (!Modifier.isStatic(m) && !Modifier.isFinal(m) && !Modifier.isTransient(m)) columns.add(f);
		}
		return columns;
	}

	private static boolean isKey(Field f) {
		Column c = f.getAnnotation(Column.class);
		return c != null && c.primaryKey();
	}

	/** The database, with the table of the type created on first use. */
	static synchronized SQLiteDatabase open(Class<?> type) {
		// Example: a class Note with a key field long id and an int count gives CREATE TABLE IF
		// NOT EXISTS Note (id INTEGER PRIMARY KEY, count INTEGER).
		if (created.add(type)) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(type.getSimpleName()).append(" (");
			String sep = "";
			for (Field f : columns(type)) {
				sql.append(sep).append(f.getName()).append(' ')
						.append(isKey(f) ? "INTEGER PRIMARY KEY" : mapping(f.getType()).sqlType(f.getType()));
				sep = ", ";
			}
			// Because of IF NOT EXISTS, a table already in the database keeps its old columns even
			// if the class has gained fields since.
			ORMDroidApplication.database.execSQL(sql.append(')').toString());
		}
		return ORMDroidApplication.database;
	}

	/** Inserts the row (key 0: a new key is given and set on the field) or replaces the row of its key. */
	public void save() {
		List<Field> columns = columns(getClass());
		StringBuilder names = new StringBuilder(), marks = new StringBuilder();
		SQLiteStatement st = null;
		try {
			Object[] args = new Object[columns.size()];
			Field key = null;
			for (int i = 0; i < args.length; i++) {
				Field f = columns.get(i);
				Object v = f.get(this);
				if (isKey(f)) {
					key = f;
					// A zero key is bound as NULL so that SQLite assigns the next rowid. The cast
					// requires the key field to be numeric.
					if (((Number) v).longValue() == 0) v = null;
				} else if (v instanceof Date) {
					v = ((Date) v).getTime();
				}
				args[i] = v;
				names.append(i == 0 ? "" : ", ").append(f.getName());
				marks.append(i == 0 ? "?" : ", ?");
			}
			st = open(getClass()).compileStatement("INSERT OR REPLACE INTO " + getClass().getSimpleName()
					+ " (" + names + ") VALUES (" + marks + ")");
			for (int i = 0; i < args.length; i++) DatabaseUtils.bindObjectToProgram(st, i + 1, args[i]);
			// executeInsert returns the rowid of the inserted or replacing row, and for an INTEGER
			// PRIMARY KEY column that is the key itself.
			long id = st.executeInsert();
			// Boxed to the field's own type because Field.set does not narrow a Long into an int
			// field.
			if (key != null) key.set(this, key.getType() == long.class ? (Object) id : (Object) (int) id);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		} finally {
			// Closes the statement even when reflection, binding or the insert throws.
			if (st != null) st.close();
		}
	}
}
