/*
 * Stand-in for greenDAO's Property in the form this app calls it (with the table name); the served
 * greenDAO has no such constructor. A plain column descriptor.
 */
package de.greenrobot.dao;

/**
 * Unlike greenDAO's Property, has no eq or like conditions.
 */
public class Property {

    public final int ordinal;
    public final Class<?> type;
    public final String name;
    public final boolean primaryKey;
    public final String columnName;
    public final String tableName;

    public Property(int ordinal, Class<?> type, String name, boolean primaryKey, String columnName, String tableName) {
        this.ordinal = ordinal;
        this.type = type;
        this.name = name;
        this.primaryKey = primaryKey;
        this.columnName = columnName;
        this.tableName = tableName;
    }
}
