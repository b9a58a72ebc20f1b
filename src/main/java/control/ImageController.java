package control;

import android.content.Context;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

import ch.want.imagecompare.ui.compareimages.ImageViewState;
import model.ImageItem;

/**
 * Shows one list of images in two panels and keeps their zoom and pan in step while sync is on.
 */
public class ImageController {
    private final PanelListener topListener = new PanelListener();
    private final PanelListener bottomListener = new PanelListener();
    private final PanelApi topPanel;
    private final PanelApi bottomPanel;
    private ArrayList<ImageItem> images = new ArrayList<>();
    private boolean zoomPanSync;
    private boolean darkStyle;
    private boolean exifShown;

    public ImageController(final PanelApi topPanel, final PanelApi bottomPanel, final Context context) {
        this.topPanel = topPanel;
        this.bottomPanel = bottomPanel;
        final Settings settings = new Settings(context);
        darkStyle = settings.isDarkStyle();
        exifShown = settings.isExifShown();
        applyDisplayChoices();
    }

    /**
     * A bottom index outside the list, as the -999 that stands for none given, becomes the image
     * after the top one, or the last.
     */
    public void showImages(final List<ImageItem> imageItems, final int topIndex, final int bottomIndex) {
        images = new ArrayList<>(imageItems);
        topPanel.setImages(images);
        topPanel.attach(topListener);
        bottomPanel.setImages(images);
        bottomPanel.attach(bottomListener);
        topPanel.selectPage(topIndex);
        final boolean bottomGiven = bottomIndex >= 0 && bottomIndex < images.size();
        bottomPanel.selectPage(bottomGiven ? bottomIndex : Math.min(topIndex + 1, images.size() - 1));
    }

    public ArrayList<ImageItem> getSelection() {
        return images;
    }

    public int getTopIndex() {
        return topPanel.currentPage();
    }

    public int getBottomIndex() {
        return bottomPanel.currentPage();
    }

    /**
     * Turning sync on brings the bottom panel to the top panel's view.
     */
    public void setZoomPanSync(final boolean on) {
        zoomPanSync = on;
        sync(topListener, bottomListener);
    }

    public void resetMatrix() {
        topPanel.resetView();
        bottomPanel.resetView();
    }

    public boolean toggleDarkStyle() {
        darkStyle = !darkStyle;
        applyDisplayChoices();
        return darkStyle;
    }

    public boolean toggleExif() {
        exifShown = !exifShown;
        applyDisplayChoices();
        return exifShown;
    }

    private void applyDisplayChoices() {
        for (final PanelApi panel : new PanelApi[]{topPanel, bottomPanel}) {
            panel.setTintDark(darkStyle);
            panel.setInfoVisible(exifShown);
        }
    }

    /**
     * Shows the source panel's part of its image in the target panel, at the same relative zoom:
     * scale and center go over in proportion to the two images' pixel widths.
     */
    private void sync(final PanelListener source, final PanelListener target) {
        if (zoomPanSync && source.loaded && target.loaded) {
            final float ratio = (float) target.panel.currentImageSize().getWidth() / source.panel.currentImageSize().getWidth();
            final ImageViewState state = source.panel.currentViewState();
            final PointF center = state.getCenter().map(c -> new PointF(c.x * ratio, c.y * ratio)).orElse(null);
            final float scale = state.getScale() / ratio;
            target.panel.restoreState(new ImageViewState(scale, center));
            target.panel.updateZoom(scale);
        }
    }

    private class PanelListener implements ImageListener {
        private PanelApi panel;
        private boolean loaded;

        private PanelListener other() {
            return this == topListener ? bottomListener : topListener;
        }

        @Override
        public void attachPanel(final PanelApi panel) {
            this.panel = panel;
        }

        /**
         * A new page is bound; its view state counts once its image has loaded.
         */
        @Override
        public void onPanelChanged() {
            loaded = false;
        }

        /**
         * This panel's view was set from its stored state or its image loaded: with sync on, it
         * follows the other panel.
         */
        @Override
        public void onPanelStateUpdated() {
            sync(other(), this);
        }

        @Override
        public boolean canShowPage(final int page) {
            return page >= 0 && page < images.size();
        }

        @Override
        public int getPageCount() {
            return images.size();
        }

        @Override
        public void onLoaded() {
            loaded = true;
            onPanelStateUpdated();
        }

        @Override
        public void onLoadError() {
            loaded = false;
        }

        @Override
        public void onCenterMoved(final PointF newCenterPoint) {
            sync(this, other());
        }

        @Override
        public void onScaleMoved(final float scale) {
            panel.updateZoom(scale);
            sync(this, other());
        }
    }
}
