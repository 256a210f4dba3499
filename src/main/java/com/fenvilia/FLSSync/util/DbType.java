package com.fenvilia.FLSSync.util;

/**
 * Enum for database type.
 */
public enum  DbType {
    /**
     * Only the constant names exist; no per-constant data is attached.
     */
    USER,
    WORKOUT
}
