/*
 * Exposes the app's C2D_MESSAGE permission name as a constant.
 */
package com.valvorix.zupi;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.valvorix.zupi.permission.C2D_MESSAGE";
    }
}
