/*
 * Stand-in for the Crashlytics crash-reporting kit, handed to Fabric.with. It reports nothing.
 */
package com.crashlytics.android;

public class Crashlytics
{
}
