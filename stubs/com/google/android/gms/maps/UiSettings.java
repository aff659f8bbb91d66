// Stand-in for Google's Maps SDK (not served here): the stand-in map has no buttons or
// gestures, so these settings change nothing.
package com.google.android.gms.maps;

public final class UiSettings {
    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }
}
