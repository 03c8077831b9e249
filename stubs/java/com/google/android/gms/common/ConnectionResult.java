// Stand-in for Google Play services ConnectionResult (not available here); only used as a callback parameter type.
package com.google.android.gms.common;

public class ConnectionResult {
}
