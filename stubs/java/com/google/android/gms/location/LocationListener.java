// Stand-in for the Google Play services location LocationListener interface (not available here).
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
	void onLocationChanged(Location location);
}
