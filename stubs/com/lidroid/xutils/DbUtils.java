// Stand-in for xUtils 2 (not served; see README): stores plain objects in SQLite, one table per
// class, one column per stored field ("id" is the key). Values always go in as parameters.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Transient;
import com.lidroid.xutils.db.converter.ColumnConverter;
import com.lidroid.xutils.db.converter.ColumnConverterFactory;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class DbUtils {
    private static final String DB_NAME = "xUtils.db";
    private final SQLiteDatabase database;
    private final Set<Class<?>> createdTables = new HashSet<>();

    private DbUtils(Context context) {
        database = context.getApplicationContext().openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
    }

    /**
     * Makes a new instance on every call here; xUtils 2 keeps one instance per database name and
     * hands back that one.
     */
    public static DbUtils create(Context context) {
        return new DbUtils(context);
    }

    public <T> List<T> findAll(Selector selector) throws DbException {
        try {
            Class<?> type = selector.getEntityType();
            // The table is made before the query, so a class never stored gives an empty list
            // here; xUtils 2 returns null when the table does not exist.
            createTable(type);
            List<T> result = new ArrayList<>();
            try (Cursor cursor = database.query(table(type), null, selector.getWhere(), selector.getArgs(),
                    null, null, selector.getOrderBy())) {
                while (cursor.moveToNext()) {
                    @SuppressWarnings("unchecked")
                    T entity = (T) type.getDeclaredConstructor().newInstance();
                    for (Field field : columns(type)) {
                        int index = cursor.getColumnIndex(field.getName());
                        if (index >= 0 && !cursor.isNull(index)) {
                            field.set(entity, read(field.getType(), cursor, index));
                        }
                    }
                    result.add(entity);
                }
            }
            return result;
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new DbException(e);
        }
    }

    /** Inserts an entity whose id is 0, taking the new id; replaces the row of any other. */
    public void saveOrUpdate(Object entity) throws DbException {
        try {
            Class<?> type = entity.getClass();
            createTable(type);
            Field id = idField(type);
            ContentValues values = new ContentValues();
            for (Field field : columns(type)) {
                if (!field.getName().equals("id") || ((Number) id.get(entity)).longValue() != 0) {
                    put(values, field.getName(), field.getType(), field.get(entity));
                }
            }
            long rowId = database.insertWithOnConflict(table(type), null, values, SQLiteDatabase.CONFLICT_REPLACE);
            if (rowId == -1) {
                throw new DbException(new IllegalStateException("not saved: " + entity));
            }
            if (id.getType() == int.class) {
                id.setInt(entity, (int) rowId);
            } else {
                id.setLong(entity, rowId);
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new DbException(e);
        }
    }

    /** Inserts the entity and gives it its new id. */
    public void saveBindingId(Object entity) throws DbException {
        saveOrUpdate(entity);
    }

    public void saveOrUpdateAll(List<?> entities) throws DbException {
        // The whole list is always saved in one transaction here; xUtils 2 uses a transaction only
        // after configAllowTransaction(true).
        database.beginTransaction();
        try {
            for (Object entity : entities) {
                saveOrUpdate(entity);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public void delete(Object entity) throws DbException {
        try {
            Class<?> type = entity.getClass();
            createTable(type);
            database.delete(table(type), "\"id\" = ?", new String[]{String.valueOf(idField(type).get(entity))});
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new DbException(e);
        }
    }

    private static String table(Class<?> type) {
        return type.getName().replace('.', '_');
    }

    private static Field idField(Class<?> type) {
        for (Field field : columns(type)) {
            if (field.getName().equals("id")) {
                return field;
            }
        }
        throw new IllegalArgumentException(type + " has no id field");
    }

    /** The stored fields: not static, not transient, of a type with a column. */
    private static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)
                        || field.isAnnotationPresent(Transient.class) || sqlType(field.getType()) == null) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private void createTable(Class<?> type) {
        if (!createdTables.add(type)) {
            return;
        }
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(table(type)).append("\" (");
        String separator = "";
        for (Field field : columns(type)) {
            sql.append(separator).append('"').append(field.getName()).append("\" ").append(sqlType(field.getType()));
            if (field.getName().equals("id")) {
                sql.append(" PRIMARY KEY AUTOINCREMENT");
            }
            separator = ", ";
        }
        database.execSQL(sql.append(')').toString());
    }

    private static String sqlType(Class<?> type) {
        ColumnConverter<?> converter = ColumnConverterFactory.getColumnConverter(type);
        if (converter != null) {
            return converter.getColumnDbType().name();
        }
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == boolean.class || type == Boolean.class || type == short.class || type == Short.class) {
            return "INTEGER";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        if (type == String.class) {
            return "TEXT";
        }
        return type == byte[].class ? "BLOB" : null;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void put(ContentValues values, String column, Class<?> type, Object value) {
        ColumnConverter converter = ColumnConverterFactory.getColumnConverter(type);
        if (value != null && converter != null) {
            value = converter.fieldValue2ColumnValue(value);
        }
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof Boolean) {
            values.put(column, (Boolean) value ? 1 : 0);
        } else if (value instanceof Float || value instanceof Double) {
            values.put(column, ((Number) value).doubleValue());
        } else if (value instanceof Number) {
            values.put(column, ((Number) value).longValue());
        } else if (value instanceof byte[]) {
            values.put(column, (byte[]) value);
        } else {
            values.put(column, value.toString());
        }
    }

    private static Object read(Class<?> type, Cursor cursor, int index) {
        ColumnConverter<?> converter = ColumnConverterFactory.getColumnConverter(type);
        if (converter != null) {
            return converter.getFieldValue(cursor, index);
        }
        if (type == int.class || type == Integer.class) {
            return cursor.getInt(index);
        }
        if (type == long.class || type == Long.class) {
            return cursor.getLong(index);
        }
        if (type == short.class || type == Short.class) {
            return cursor.getShort(index);
        }
        if (type == boolean.class || type == Boolean.class) {
            return cursor.getInt(index) != 0;
        }
        if (type == float.class || type == Float.class) {
            return cursor.getFloat(index);
        }
        if (type == double.class || type == Double.class) {
            return cursor.getDouble(index);
        }
        return type == byte[].class ? cursor.getBlob(index) : cursor.getString(index);
    }
}
