/*
 * Holds the C2D_MESSAGE permission name as one string constant for lookup.
 */
package com.dorrara.fullhousecasino;

public final class Manifest {
    public static final class permission {
        public final static String C2D_MESSAGE = "com.dorrara.fullhousecasino.permission.C2D_MESSAGE";
    }
}
