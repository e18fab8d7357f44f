/*
 * Stand-in for the Fabric SDK's entry point. Crash reporting is a service that no reachable
 * registry serves; this does nothing but let MainActivity.onCreate run.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric
{
    public static void with(Context context, Object... kits)
    {
    }
}
