/*
 * Exposes the app's C2D_MESSAGE permission name as a constant.
 */
package com.veltetra.trackdaydirectory;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.veltetra.trackdaydirectory.permission.C2D_MESSAGE";
  }
}
