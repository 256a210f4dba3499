package com.fenvilia.FLSSync.util;

/**
 * Type of document.
 */
public enum DocumentType {
    /**
     * Two kinds only; nothing else is attached to either constant.
     */
    PHYSICAL,
    MENTAL
}
