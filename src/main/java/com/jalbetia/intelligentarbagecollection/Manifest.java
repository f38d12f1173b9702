/*
 * Holds the app's custom JPUSH_MESSAGE permission name as a compile-time string constant.
 */
package com.jalbetia.intelligentarbagecollection;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.jalbetia.intelligentarbagecollection.permission.JPUSH_MESSAGE";
    }
}
