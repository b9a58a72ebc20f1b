/*
 * Fans image-view callbacks out to every registered ViewStateListener, in the order they were
 * added. A finished load becomes onLoaded, and each of the three error callbacks becomes
 * onLoadError. Center and scale changes are forwarded without their origin argument, while onReady
 * and onPreviewReleased are ignored.
 */
package ch.want.imagecompare.ui.compareimages;

import android.graphics.PointF;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.util.ArrayList;
import java.util.List;

import viewstate.ViewStateListener;

public class ImageEventDispatcher implements SubsamplingScaleImageView.OnImageEventListener, SubsamplingScaleImageView.OnStateChangedListener {
    /**
     * Listeners are only ever added, never removed; one added twice is notified twice.
     */
    private final List<ViewStateListener> listeners = new ArrayList<>();

    @Override
    public void onImageLoaded() {
        listeners.forEach(ViewStateListener::onLoaded);
    }

    @Override
    public void onReady() {
        // nix
    }

    @Override
    public void onImageLoadError(Exception e) {
        listeners.forEach(ViewStateListener::onLoadError);
    }

    @Override
    public void onTileLoadError(Exception e) {
        listeners.forEach(ViewStateListener::onLoadError);
    }

    @Override
    public void onPreviewLoadError(Exception e) {
        listeners.forEach(ViewStateListener::onLoadError);
    }

    @Override
    public void onCenterChanged(final PointF newCenter, final int origin) {
        listeners.forEach(l -> notifyCenter(newCenter, l));
    }

    @Override
    public void onPreviewReleased() {
        // nix
    }

    @Override
    public void onScaleChanged(final float scale, final int origin) {
        listeners.forEach(l -> notifyScale(scale, l));
    }

    private static void notifyCenter(final PointF newCenter, final ViewStateListener l) {
        l.onCenterMoved(newCenter);
    }

    private static void notifyScale(final float scale, final ViewStateListener l) {
        l.onScaleMoved(scale);
    }

    /**
     * Returns this so registrations can be chained.
     */
    ImageEventDispatcher addListener(final ViewStateListener listener) {
        listeners.add(listener);
        return this;
    }


}
