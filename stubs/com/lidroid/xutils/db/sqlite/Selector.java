// Stand-in for xUtils 2 (not served; see README): a query on one entity's table, its values
// passed as parameters.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

public final class Selector {
    final Class<?> entityType;
    final StringBuilder where = new StringBuilder();
    final List<String> args = new ArrayList<>();
    String orderBy;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    /** The column name and operator come from code; the value is a parameter. */
    public Selector where(String columnName, String op, Object value) {
        where.append('"').append(columnName).append("\" ").append(op).append(" ?");
        args.add(String.valueOf(value));
        return this;
    }

    public Selector orderBy(String columnName) {
        orderBy = '"' + columnName + '"';
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    public String getWhere() {
        return where.length() == 0 ? null : where.toString();
    }

    public String[] getArgs() {
        return args.toArray(new String[0]);
    }

    public String getOrderBy() {
        return orderBy;
    }
}
