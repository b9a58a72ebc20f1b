package viewstate;

import android.graphics.PointF;

/**
 * Receives the load and view state events of the image a panel shows.
 */
public interface ViewStateListener {
    void onLoaded();

    void onLoadError();

    void onCenterMoved(PointF newCenterPoint);

    void onScaleMoved(float scale);
}
