// Stand-in for Google Play services' MapView (no Play services under Robolectric)
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * An empty view holding one GoogleMap. After onCreate, each getMapAsync callback gets the map
 * through the main looper; callbacks asked for earlier wait for onCreate.
 */
public class MapView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private GoogleMap map;
    private boolean created;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        waiting.add(callback);
        if (created) deliver();
    }

    public void onCreate(Bundle savedInstanceState) {
        created = true;
        deliver();
    }

    // Nothing is drawn or fetched, so the other lifecycle steps have nothing to start or stop.
    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
        created = false;
        waiting.clear();
        handler.removeCallbacksAndMessages(null);
        if (map != null) map.destroy();
    }

    private void deliver() {
        for (final OnMapReadyCallback callback : waiting) {
            handler.post(() -> {
                if (map == null) map = new GoogleMap(this);
                callback.onMapReady(map);
            });
        }
        waiting.clear();
    }
}
