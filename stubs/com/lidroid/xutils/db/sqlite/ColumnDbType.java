// Stand-in for xUtils 2 (not served; see README): the SQLite type of a column.
package com.lidroid.xutils.db.sqlite;

public enum ColumnDbType {
    INTEGER, REAL, TEXT, BLOB
}
