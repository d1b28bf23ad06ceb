/*
 * Replaces the map's own multi-finger gestures with pinch zooming driven by a
 * ScaleGestureDetector, while single-finger input still reaches the map. getMapAsync must be
 * called and the map must be ready before the detector and map reference exist; until then every
 * touch goes straight to the map. dispatchTouchEvent counts fingers, turns all map gestures off
 * while two or more are down and back on 50 ms after the last lifts, and feeds multi-touch events
 * to the detector, whose onScale turns spread changes into zoomBy animations. A registered
 * listener sees every event first.
 */
package com.solnevel.siutungurahua.Util;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;

public class CustomEventMapView extends MapView {

    private ScaleGestureDetector gestureDetector;
    /**
     * Fingers currently down, kept by dispatchTouchEvent from the down and up actions; it decides
     * whether events go to the detector or the map.
     */
    private int fingers = 0;
    /**
     * Event time of the last applied zoom; it is not reset when a pinch begins, so it only spaces
     * zoom steps at least 50 ms apart.
     */
    private long lastZoomTime = 0;
    /**
     * Span at the last applied zoom, or -1 as the sentinel meaning a pinch has just begun and no
     * reference span exists yet.
     */
    private float lastSpan = -1;
    private GoogleMap googleMap;
    private boolean bloquearScroll;
    /**
     * Built on the thread that creates the view, so the delayed re-enable posted by
     * enableScrolling runs on that thread.
     */
    private Handler handler = new Handler();
    private onTouchListerner onTouchListerner;

    public onTouchListerner getOnTouchListerner() {
        return onTouchListerner;
    }

    public void setOnTouchListerner(CustomEventMapView.onTouchListerner onTouchListerner) {
        this.onTouchListerner = onTouchListerner;
    }

    public CustomEventMapView(Context context) {
        super(context);
    }

    public CustomEventMapView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public CustomEventMapView(Context context, GoogleMapOptions googleMapOptions) {
        super(context, googleMapOptions);
    }

    @Override
    public void getMapAsync(final OnMapReadyCallback onMapReadyCallback) {
        // The caller's callback is wrapped so the detector and the map reference are in place
        // before the caller sees the map.
        super.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(final GoogleMap googleMap) {
                gestureDetector = new ScaleGestureDetector(CustomEventMapView.this.getContext(), new ScaleGestureDetector.OnScaleGestureListener() {

                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {

                        // The first onScale after a begin only records the span, so the first zoom
                        // step measures movement from a real starting spread.
                        if(lastSpan == -1) {
                            lastSpan = detector.getCurrentSpan();
                        } else if (detector.getEventTime() - lastZoomTime >= 50) {
                            lastZoomTime = detector.getEventTime();
                            // Each step animates over 50 ms, matching the minimum gap, so one
                            // animation ends about when the next may start.
                            googleMap.animateCamera(CameraUpdateFactory.zoomBy(getZoomValue(detector.getCurrentSpan(), lastSpan)), 50, null);
                            lastSpan = detector.getCurrentSpan();
                        }
                        return true;
                    }

                    @Override
                    public boolean onScaleBegin(ScaleGestureDetector detector) {
                        // Clearing the sentinel at both begin and end keeps one pinch's final span
                        // from skewing the first step of the next.
                        lastSpan = -1;
                        return true;
                    }

                    @Override
                    public void onScaleEnd(ScaleGestureDetector detector) {
                        lastSpan = -1;
                    }
                });

                CustomEventMapView.this.googleMap = googleMap;
                onMapReadyCallback.onMapReady(googleMap);
            }
        });


    }

    public void disableScrool(){
        bloquearScroll = true;
    }
    public void enableScrool(){
        bloquearScroll = false;
    }


    public interface onTouchListerner{
        void onTouch(MotionEvent ev);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The listener is told before the blocking check, so it sees touches even while the map
        // receives none.
        if(onTouchListerner != null)
            onTouchListerner.onTouch(ev);

        // While blocked, gestures are turned off and false is returned, so the map never gets the
        // event and the finger count stays frozen.
        if(bloquearScroll){
            disableScrolling();
            return false;
        }
        // On every final lift, gestures are turned off and the camera is set to its own current
        // target; the fingers<1 branch below then schedules gestures back on after 50 ms.
        if (ev.getAction() == MotionEvent.ACTION_UP && googleMap != null) {
            googleMap.getUiSettings().setAllGesturesEnabled(false);
            googleMap.moveCamera(CameraUpdateFactory.newLatLng(googleMap.getCameraPosition().target));
        }

        // We capture the multi touch
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                fingers = 1;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Add one onto the number of fingers down
                fingers++;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Remove the number of fingers that are down
                fingers--;
                break;
            case MotionEvent.ACTION_UP:
                // Set the finger count to zero
                fingers = 0;
                break;
        }

        // With exactly one finger neither branch runs, so the gesture state set earlier in the
        // touch sequence is kept.
        if (fingers > 1) {
            disableScrolling();
        } else if (fingers < 1) {
            enableScrolling();
        }
        // Multi-touch events go only to the detector, not to the map, once the detector exists.
        if(fingers > 1) {
            // Over here is where we handle the multi touch
            if(gestureDetector != null)
                return gestureDetector.onTouchEvent(ev);
            else
                return super.dispatchTouchEvent(ev);
        } else {
            return super.dispatchTouchEvent(ev);
        }

    }

    private void enableScrolling() {
        if (googleMap != null && !googleMap.getUiSettings().isScrollGesturesEnabled()) {
            // Posted only if scrolling is currently off, so repeated lifts do not queue duplicate
            // re-enables.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    googleMap.getUiSettings().setAllGesturesEnabled(true);
                }
            }, 50);
        }
    }

    private void disableScrolling() {
        // Cancelling pending posts first stops a re-enable queued by a recent lift from turning
        // gestures back on mid-pinch.
        handler.removeCallbacksAndMessages(null);
        if (googleMap != null && googleMap.getUiSettings().isScrollGesturesEnabled()) {
            googleMap.getUiSettings().setAllGesturesEnabled(false);
        }
    }

    private float getZoomValue(float span, float lastSpan) {
        // Zoom levels equal log base 1.55 of the span ratio: a spread growing by 1.55 times zooms
        // in one level, doubling from 200 to 400 px gives 0.693/0.438 ≈ 1.58 levels, and halving
        // gives about -1.58.
        double value = (Math.log(span / lastSpan) / Math.log(1.55d));
        return (float) value;
    }

}
