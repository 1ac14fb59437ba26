/*
 * Stand-in for Mobile Vision's com.google.android.gms.vision.Tracker, which no registry serves:
 * follows one item across the frames that a MultiProcessor receives.
 */
package com.google.android.gms.vision;

public class Tracker<T> {

    /** The item is seen for the first time. */
    public void onNewItem(int id, T item) {
    }

    /** The item is seen in a frame, the first one included. */
    public void onUpdate(Detector.Detections<T> detections, T item) {
    }

    /** The item is not in the latest frame. */
    public void onMissing(Detector.Detections<T> detections) {
    }

    /** The item is gone; the tracker gets no more calls. */
    public void onDone() {
    }
}
