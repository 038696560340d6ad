package com.evrotix;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    /**
     * Mirrors the custom permission declared in the app manifest. Change it there, since this file
     * is regenerated.
     */
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.evrotix.permission.JPUSH_MESSAGE";
    }
}
