/*
 * Holds the package-scoped permission name required for C2DM message delivery.
 */
package net.selmetec.android.appcms.a312;

public final class Manifest { 
    public static final class permission { 
        public static final String C2D_MESSAGE="net.selmetec.android.appcms.a312.permission.C2D_MESSAGE";
    } 
}
