/*
 * Merges the latest scale and center reported by one panel's current image into pendingState. It
 * hands that state to onViewStateReady only when the image has loaded and the pager's scroll is
 * idle. resetReady before each load makes a previous image's ready flag count for nothing.
 * Subclasses decide how the state is applied and what a page change does.
 */
package ch.want.imagecompare.ui.compareimages;

import android.graphics.PointF;

import androidx.viewpager.widget.ViewPager;

import java.util.Optional;

import viewstate.ViewStateListener;

abstract class ViewSyncListener implements ViewPager.OnPageChangeListener, ViewStateListener {
    private int currentPage = 0;
    /**
     * Starts false, so nothing is dispatched until the pager first reports an idle scroll state.
     */
    private boolean scrollIdle = false;
    private boolean imageReady;

    private ImageViewState pendingState = null;

    private static PointF centerOf(final ImageViewState viewState) {
        return viewState.getCenter().orElse(null);
    }

    ViewSyncListener() {
    }

    /**
     * Each missing part is taken from pendingState, and scale falls back to 1 when there is none.
     * For example, pending (2.0, (100,50)) followed by a center of (120,60) gives (2.0, (120,60)).
     */
    private void updateViewState(final Float scale, final PointF center) {
        float newScale = Optional.ofNullable(scale).orElse(
                Optional.ofNullable(pendingState)
                        .map(ImageViewState::getScale)
                        .orElse(1f));
        PointF newCenter = Optional.ofNullable(center)
                .orElse(Optional.ofNullable(pendingState).map(ViewSyncListener::centerOf).orElse(null));
        pendingState = new ImageViewState(newScale, newCenter);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // do nothing
    }

    @Override
    public void onCenterMoved(PointF newCenterPoint) {
        updateViewState(null, newCenterPoint);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        scrollIdle = state == ViewPager.SCROLL_STATE_IDLE;
        dispatchIfReady();
    }

    @Override
    public void onLoadError() {
        imageReady = false;
    }

    @Override
    public void onPageSelected(int position) {
        // currentPage starts at 0, so selecting page 0 first does not count as a change.
        if (currentPage != position) {
            currentPage = position;
            onPageChanged(position);
        }
    }

    @Override
    public void onScaleMoved(float scale) {
        updateViewState(scale, null);
    }

    @Override
    public void onLoaded() {
        imageReady = true;
        dispatchIfReady();
    }

    void dispatchIfReady() {
        if (imageReady && scrollIdle) {
            if (pendingState != null) {
                // Clears the ready flag so one load dispatches once; pendingState is kept for the
                // next page.
                resetReady();
                // A scale of 0, as in EMPTY, is never applied.
                if (pendingState.getScale() > 0) {
                    onViewStateReady(pendingState);
                }
            }
        }
    }

    abstract void onViewStateReady(ImageViewState viewState);

    abstract void onPageChanged(int page);

    void storeState(ImageViewState viewState) {
        // Stores a copy rather than the caller's object.
        pendingState = new ImageViewState(viewState);
    }

    void resetReady() {
        imageReady = false;
    }
}
