/*
 * Holds the app's custom permission name as a string constant.
 */
package com.evrorex.nox;

public final class Manifest {
    public final static class permission {
        public static final String C2D_MESSAGE = "com.evrorex.nox.permission.C2D_MESSAGE";
    }
}
