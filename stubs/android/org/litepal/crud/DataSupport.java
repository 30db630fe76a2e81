/*
 * Unlike LitePal, which takes the database name, version and mapped classes from litepal.xml, this
 * stub fixes the database to zhai.db at version 1 and makes each class's table lazily, on its
 * first use, rather than for every mapped class when the database is created.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import org.litepal.LitePalApplication;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Replacement for LitePal's DataSupport, written for this app: each subclass is one SQLite table
 * named after its class, with an auto "id" column and a column per simple field (String, numbers,
 * booleans and their boxes; fields named id are left out). Tables are made on first use.
 */
public class DataSupport {
    private static final String DB_NAME = "zhai.db";
    private static final Map<Class<?>, String> TYPES = new HashMap<>();
    private static final Map<Class<?>, List<Field>> sFields = new ConcurrentHashMap<>();
    private static SQLiteOpenHelper sHelper;
    private static Context sHelperContext;
    private static Set<String> sTables;

    static {
        for (Class<?> c : new Class<?>[]{int.class, Integer.class, long.class, Long.class,
                short.class, Short.class, boolean.class, Boolean.class}) {
            TYPES.put(c, "INTEGER");
        }
        for (Class<?> c : new Class<?>[]{float.class, Float.class, double.class, Double.class}) {
            TYPES.put(c, "REAL");
        }
        TYPES.put(String.class, "TEXT");
    }

    /** Row id, 0 until saved; transient so that Gson leaves it out of request bodies. */
    private transient long baseObjId;

    /** Inserts a new row when this object has none; a saved object only updates its row, as in LitePal. */
    public boolean save() {
        SQLiteDatabase db = db(getClass());
        List<Field> fields = fields(getClass());
        Object[] values = new Object[fields.size()];
        StringBuilder cols = new StringBuilder(), marks = new StringBuilder(), sets = new StringBuilder("id=id");
        for (int i = 0; i < values.length; i++) {
            Field f = fields.get(i);
            try {
                values[i] = f.get(this);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            cols.append(i > 0 ? "," : "").append(quote(f.getName()));
            marks.append(i > 0 ? ",?" : "?");
            sets.append(',').append(quote(f.getName())).append("=?");
        }
        String table = quote(getClass().getSimpleName());
        Object[] withId = Arrays.copyOf(values, values.length + 1);
        withId[values.length] = baseObjId;
        if (baseObjId > 0) {
            return execute(db, "UPDATE " + table + " SET " + sets + " WHERE id=?", withId) > 0;
        }
        String sql = values.length == 0 ? "INSERT INTO " + table + " DEFAULT VALUES"
                : "INSERT INTO " + table + " (" + cols + ") VALUES (" + marks + ")";
        try (SQLiteStatement insert = db.compileStatement(sql)) {
            bind(insert, values);
            baseObjId = insert.executeInsert();
        }
        return baseObjId > 0;
    }

    /** Makes a saved object unsaved, so that the next save inserts a new row. */
    public void clearSavedState() {
        baseObjId = 0;
    }

    /** Saves every model in one transaction. */
    public static void saveAll(Collection<? extends DataSupport> models) {
        if (models == null || models.isEmpty()) {
            return;
        }
        SQLiteDatabase db = db(models.iterator().next().getClass());
        db.beginTransaction();
        try {
            for (DataSupport model : models) {
                model.save();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** All rows, in the order they were saved. */
    public static <T> List<T> findAll(Class<T> modelClass) {
        return query(modelClass, null);
    }

    public static <T> T findFirst(Class<T> modelClass) {
        List<T> list = query(modelClass, "1");
        return list.isEmpty() ? null : list.get(0);
    }

    public static int count(Class<?> modelClass) {
        String sql = "SELECT count(*) FROM " + quote(modelClass.getSimpleName());
        try (SQLiteStatement s = db(modelClass).compileStatement(sql)) {
            return (int) s.simpleQueryForLong();
        }
    }

    /** Conditions as ("bookID=?", bookId); none deletes every row. Returns the rows deleted. */
    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return execute(db(modelClass), "DELETE FROM " + quote(modelClass.getSimpleName()) + whereClause(conditions),
                args(conditions));
    }

    /** Sets the given columns in every row matching the conditions; returns the rows updated. */
    public static int updateAll(Class<?> modelClass, ContentValues values, String... conditions) {
        Object[] args = args(conditions);
        Object[] all = new Object[values.size() + args.length];
        StringBuilder sets = new StringBuilder();
        int i = 0;
        for (Map.Entry<String, Object> e : values.valueSet()) {
            sets.append(i > 0 ? "," : "").append(quote(e.getKey())).append("=?");
            all[i++] = e.getValue();
        }
        System.arraycopy(args, 0, all, i, args.length);
        return execute(db(modelClass), "UPDATE " + quote(modelClass.getSimpleName()) + " SET " + sets
                + whereClause(conditions), all);
    }

    /** Rows in the order they were saved, at most limit of them when limit is not null. */
    private static <T> List<T> query(Class<T> modelClass, String limit) {
        List<Field> fields = fields(modelClass);
        String sql = "SELECT * FROM " + quote(modelClass.getSimpleName()) + " ORDER BY id"
                + (limit == null ? "" : " LIMIT " + limit);
        List<T> list = new ArrayList<>();
        try (Cursor c = db(modelClass).rawQuery(sql, null)) {
            Constructor<T> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (c.moveToNext()) {
                T row = constructor.newInstance();
                ((DataSupport) row).baseObjId = c.getLong(c.getColumnIndexOrThrow("id"));
                for (Field f : fields) {
                    read(c, c.getColumnIndexOrThrow(f.getName()), f, row);
                }
                list.add(row);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return list;
    }

    private static void read(Cursor c, int i, Field f, Object row) throws IllegalAccessException {
        Class<?> t = f.getType();
        if (c.isNull(i)) {
            if (!t.isPrimitive()) {
                f.set(row, null);
            }
            return;
        }
        Object v;
        if (t == String.class) {
            v = c.getString(i);
        } else if (t == int.class || t == Integer.class) {
            v = c.getInt(i);
        } else if (t == long.class || t == Long.class) {
            v = c.getLong(i);
        } else if (t == short.class || t == Short.class) {
            v = c.getShort(i);
        } else if (t == boolean.class || t == Boolean.class) {
            v = c.getInt(i) != 0;
        } else if (t == float.class || t == Float.class) {
            v = c.getFloat(i);
        } else {
            v = c.getDouble(i);
        }
        f.set(row, v);
    }

    private static int execute(SQLiteDatabase db, String sql, Object... values) {
        try (SQLiteStatement s = db.compileStatement(sql)) {
            bind(s, values);
            return s.executeUpdateDelete();
        }
    }

    private static void bind(SQLiteStatement s, Object[] values) {
        for (int i = 0; i < values.length; i++) {
            Object v = values[i];
            if (v == null) {
                s.bindNull(i + 1);
            } else if (v instanceof Boolean) {
                s.bindLong(i + 1, (Boolean) v ? 1 : 0);
            } else if (v instanceof Float || v instanceof Double) {
                s.bindDouble(i + 1, ((Number) v).doubleValue());
            } else if (v instanceof Number) {
                s.bindLong(i + 1, ((Number) v).longValue());
            } else {
                s.bindString(i + 1, v.toString());
            }
        }
    }

    private static String whereClause(String[] conditions) {
        return conditions == null || conditions.length == 0 || conditions[0] == null || conditions[0].isEmpty()
                ? "" : " WHERE " + conditions[0];
    }

    private static String[] args(String[] conditions) {
        return conditions == null || conditions.length < 2 ? new String[0]
                : Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    private static String quote(String name) {
        return '"' + name + '"';
    }

    /** The class's own and inherited (below DataSupport) non-static, non-transient simple fields. */
    private static List<Field> fields(Class<?> modelClass) {
        List<Field> fields = sFields.get(modelClass);
        if (fields == null) {
            fields = new ArrayList<>();
            for (Class<?> c = modelClass; c != DataSupport.class && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    int mod = f.getModifiers();
                    // Only String, numeric and boolean fields (primitive or boxed) become columns.
                    // LitePal also maps java.util.Date fields and builds association tables for
                    // fields typed as other models; this stub skips all such fields, so they are
                    // never saved or read back.
                    if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && TYPES.containsKey(f.getType())
                            && !f.getName().equalsIgnoreCase("id")) {
                        f.setAccessible(true);
                        fields.add(f);
                    }
                }
            }
            sFields.put(modelClass, fields);
        }
        return fields;
    }

    /** The app's database, opened on the context LitePalApplication gives; makes the table on first use. */
    private static synchronized SQLiteDatabase db(Class<?> modelClass) {
        Context context = LitePalApplication.getContext();
        if (sHelper == null || sHelperContext != context) {
            if (context == null) {
                throw new IllegalStateException("LitePalApplication has not been created");
            }
            if (sHelper != null) {
                sHelper.close();
            }
            sHelperContext = context;
            sTables = new HashSet<>();
            sHelper = new SQLiteOpenHelper(context, DB_NAME, null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                // With a fixed version and an empty onUpgrade, a table that already exists keeps
                // its old columns when a model gains fields, because CREATE TABLE IF NOT EXISTS
                // changes nothing. LitePal instead alters its tables when the version in
                // litepal.xml is raised.
                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        SQLiteDatabase db = sHelper.getWritableDatabase();
        String name = modelClass.getSimpleName();
        if (!sTables.contains(name)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(name))
                    .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field f : fields(modelClass)) {
                sql.append(", ").append(quote(f.getName())).append(' ').append(TYPES.get(f.getType()));
            }
            db.execSQL(sql.append(')').toString());
            sTables.add(name);
        }
        return db;
    }
}
