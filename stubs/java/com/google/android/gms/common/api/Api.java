// Stand-in for Google Play services Api (not available here); a marker for GoogleApiClient.Builder.addApi.
package com.google.android.gms.common.api;

public final class Api {
}
