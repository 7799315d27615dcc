/*
 * Small working stand-in for the kankan wheel widget library (kankan.wheel.widget), which is not
 * served. Only what the app uses.
 */
package kankan.wheel.widget;

/**
 * Told when the user starts dragging a WheelView and when the drag ends.
 */
public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
