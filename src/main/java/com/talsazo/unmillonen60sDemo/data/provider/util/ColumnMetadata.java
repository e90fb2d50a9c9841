package com.talsazo.unmillonen60sDemo.data.provider.util;

/**
 * A table column: its position in the table, its name and its SQL type.
 */
public interface ColumnMetadata {
    /**
     * Position of the column in its table, kept apart from its name.
     */
    int getIndex();

    String getName();

    String getType();
}
