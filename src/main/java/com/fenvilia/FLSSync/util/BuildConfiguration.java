package com.fenvilia.FLSSync.util;

/**
 * Build configuration class
 */
public class BuildConfiguration {

    /** Used to check if we are in debug mode */
    public static final boolean DEBUG = true;

    /**
     * Fixed per build; independent of DEBUG, so either can be on alone.
     */
    public static final boolean VERBOSE = false;
}
