/*
 * Holds the app-specific C2D_MESSAGE permission name as a string constant.
 */
package com.telvazo.customer;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.telvazo.customer.permission.C2D_MESSAGE";
    }
}
