// Stand-in for LitePal 1.x (not served): models saved in SQLite, one table per model class named after it,
// one column per instance field (name in lower case), plus the row id.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DataSupport {
    private static SQLiteDatabase db;
    private static Object dbContext;
    private static final Set<Class<?>> TABLES = new HashSet<>();

    private long baseObjId;

    /**
     * LitePal's save() turns any failure into false; this stub throws IllegalStateException when a
     * field cannot be read.
     */
    public synchronized boolean save() {
        ContentValues v = new ContentValues();
        try {
            for (Field f : fields(getClass())) {
                Object o = f.get(this);
                if (o == null) v.putNull(f.getName().toLowerCase());
                else if (o instanceof Boolean) v.put(f.getName().toLowerCase(), (Boolean) o ? 1 : 0);
                else v.put(f.getName().toLowerCase(), o.toString());
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        SQLiteDatabase d = table(getClass());
        if (baseObjId > 0) return d.update(name(getClass()), v, "id=?", new String[]{String.valueOf(baseObjId)}) > 0;
        baseObjId = d.insert(name(getClass()), null, v);
        return baseObjId > 0;
    }

    public static <T> List<T> findAll(Class<T> modelClass) {
        return query(modelClass, new String[0]);
    }

    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery(conditions);
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return table(modelClass).delete(name(modelClass), conditions.length == 0 ? null : conditions[0], args(conditions));
    }

    static <T> List<T> query(Class<T> cls, String[] conditions) {
        List<T> list = new ArrayList<>();
        try (Cursor c = table(cls).query(name(cls), null, conditions.length == 0 ? null : conditions[0], args(conditions), null, null, "id")) {
            while (c.moveToNext()) {
                java.lang.reflect.Constructor<T> k = cls.getDeclaredConstructor();
                k.setAccessible(true);
                T t = k.newInstance();
                ((DataSupport) t).baseObjId = c.getLong(c.getColumnIndex("id"));
                for (Field f : fields(cls)) {
                    int i = c.getColumnIndex(f.getName().toLowerCase());
                    if (c.isNull(i)) continue;
                    Class<?> ty = f.getType();
                    if (ty == int.class || ty == Integer.class) f.set(t, c.getInt(i));
                    else if (ty == long.class || ty == Long.class) f.set(t, c.getLong(i));
                    else if (ty == boolean.class || ty == Boolean.class) f.set(t, c.getInt(i) != 0);
                    else if (ty == float.class || ty == Float.class) f.set(t, c.getFloat(i));
                    else if (ty == double.class || ty == Double.class) f.set(t, c.getDouble(i));
                    else f.set(t, c.getString(i));
                }
                list.add(t);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return list;
    }

    private static String[] args(String[] conditions) {
        return conditions.length < 2 ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    private static String name(Class<?> cls) {
        return cls.getSimpleName().toLowerCase();
    }

    /** Instance fields of the model and its model superclasses. */
    private static List<Field> fields(Class<?> cls) {
        List<Field> list = new ArrayList<>();
        for (Class<?> k = cls; k != DataSupport.class && k != null; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) || Modifier.isTransient(f.getModifiers()) || f.isSynthetic()) continue;
                f.setAccessible(true);
                list.add(f);
            }
        }
        return list;
    }

    private static synchronized SQLiteDatabase table(Class<?> cls) {
        if (db == null || dbContext != LitePal.getContext() || !db.isOpen()) {
            dbContext = LitePal.getContext();
            // The file is always litepal.db and tables appear on first use; LitePal takes the
            // database name, version and model list from litepal.xml.
            db = LitePal.getContext().openOrCreateDatabase("litepal.db", 0, null);
            TABLES.clear();
        }
        if (TABLES.add(cls)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name(cls) + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
            // Unknown field types become TEXT columns here; LitePal skips unsupported types.
            for (Field f : fields(cls)) {
                Class<?> ty = f.getType();
                String type = ty == float.class || ty == double.class || ty == Float.class || ty == Double.class ? "REAL"
                        : ty.isPrimitive() || Number.class.isAssignableFrom(ty) || ty == Boolean.class ? "INTEGER" : "TEXT";
                sql.append(", ").append(f.getName().toLowerCase()).append(' ').append(type);
            }
            // Here an existing table is never altered, so later fields get no column; LitePal adds
            // columns when the litepal.xml version rises.
            db.execSQL(sql.append(')').toString());
        }
        return db;
    }
}
