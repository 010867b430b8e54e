// Stand-in for Google Maps' MapView (com.google.android.gms.maps; the real one needs the Play
// services app, missing here): a plain empty area; with nothing drawn or cached, the lifecycle
// calls that the host forwards have nothing to do.
package com.google.android.gms.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }
}
