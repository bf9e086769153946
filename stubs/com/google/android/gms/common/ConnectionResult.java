// Stand-in for Play services' ConnectionResult: the type of a failed connection's result (the stand-in client never fails).
package com.google.android.gms.common;

public final class ConnectionResult {
}
