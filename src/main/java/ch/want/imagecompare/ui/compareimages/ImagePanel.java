/*
 * Implements one half of the comparison screen for the controller: a pager of images, a select
 * checkbox, an info line and left/right navigation. setImages must run before attach, which throws
 * otherwise; attach registers the ImageListener and hooks syncListener to page changes. A page
 * change flows from the pager to syncListener.onPageSelected and onPageChanged. If
 * listener.canShowPage allows it, showPage binds the page and refreshes the checkbox and text.
 * Once that image is loaded and scrolling is idle, syncListener hands back the pending zoom and
 * center, which restoreViewState applies.
 */
package ch.want.imagecompare.ui.compareimages;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.exifinterface.media.ExifInterface;
import androidx.viewpager.widget.ViewPager;

import ch.want.imagecompare.R;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

import control.ImageListener;
import control.PanelApi;
import model.ImageItem;
import model.ImageSize;

public class ImagePanel implements PanelApi {

    private ImagePagerAdapter adapter;
    private String infoText = "";
    private final TextView exifView;
    private final CheckBox selectCheckBox;
    private final ViewSyncListener syncListener;
    private ImageListener listener;
    private final ViewPager pager;

    ImagePanel(final View view) {
        this.pager = view.findViewById(R.id.viewpager);
        // Keeps one page on each side alive, so the adapter also instantiates neighbours, unwired.
        pager.setOffscreenPageLimit(1);
        this.exifView = view.findViewById(R.id.exifIso);
        this.selectCheckBox = view.findViewById(R.id.selectImageCheckbox);
        // The checkbox writes its state onto currentImage through SelectCheckListener.
        this.selectCheckBox.setOnClickListener(new SelectCheckListener(this));

        view.findViewById(R.id.left_nav).setOnClickListener(this::onLeftClick);
        view.findViewById(R.id.left_nav).setOnLongClickListener(this::onLeftLongClick);
        view.findViewById(R.id.right_nav).setOnClickListener(this::onRightClick);
        view.findViewById(R.id.right_nav).setOnLongClickListener(this::onRightLongClick);

        syncListener = createSyncListener();
    }

    private SubsamplingScaleImageView findImageView(final int position) {
        // Uses the adapter's id scheme; returns null when that page has not been instantiated, and
        // bindPage then defers it.
        return pager.findViewById(ImagePagerAdapter.viewIdFor(position));
    }

    private void onLeftClick(final View view) {
        pager.arrowScroll(View.FOCUS_LEFT);
    }

    private boolean onLeftLongClick(final View view) {
        pager.setCurrentItem(0);
        return true;
    }

    private void onRightClick(final View view) {
        pager.arrowScroll(View.FOCUS_RIGHT);
    }

    private boolean onRightLongClick(final View view) {
        // ViewPager clamps an index past the end to its last page, so a long press jumps to the
        // final image.
        pager.setCurrentItem(listener.getPageCount() + 1);
        return true;
    }

    private void showPage(final int page) {
        // currentView may still be null here; bindPage then defers loading to instantiateItem.
        adapter.bindPage(currentView(), page);
        this.selectCheckBox.setChecked(currentImage().isSelected());
        updateInfoText();
    }

    private void restoreViewState(final SubsamplingScaleImageView view, final ImageViewState viewState) {
        view.setScaleAndCenter(viewState.getScale(), viewState.getCenter().orElse(null));
        updateZoomText(view.getScale());
    }

    private void updateInfoText() {
        try {
            File imgFile = currentImage().getFile();
            ExifInterface exif = new ExifInterface(Objects.requireNonNull(currentImage().getUri().getPath()));
            // Multiplies as long, then divides with truncation: 6000×4000 = 24,000,000 gives 24.
            // Missing dimension tags count as 0.
            long px = (long) exif.getAttributeInt(ExifInterface.TAG_PIXEL_X_DIMENSION, 0) * exif.getAttributeInt(ExifInterface.TAG_PIXEL_Y_DIMENSION, 0) / 1_000_000L;
            String format = "%s: ƒ/%.1f %s %.0fmm ISO %s %dMP";
            infoText = String.format(Locale.ENGLISH, format,
                    imgFile.getName(),
                    exif.getAttributeDouble(ExifInterface.TAG_F_NUMBER, 0),
                    formatExposure(exif.getAttributeDouble(ExifInterface.TAG_EXPOSURE_TIME, 0)),
                    exif.getAttributeDouble(ExifInterface.TAG_FOCAL_LENGTH, 0),
                    exif.getAttribute(ExifInterface.TAG_PHOTOGRAPHIC_SENSITIVITY),
                    px);
        } catch (IOException e) {
            // On a read failure the exception message replaces the info line.
            infoText = e.getMessage();
        }
        // Shows the info line without a zoom value until a scale is reported.
        updateZoomText(null);
    }

    private void updateZoomText(final Float scale) {
        if (scale == null) {
            exifView.setText(infoText);
        } else {
            // A scale of 1.5 appends ", 150%".
            final String zoomText = String.format(Locale.ENGLISH, "%s, %.0f%%", infoText, scale * 100);
            exifView.setText(zoomText);
        }
    }

    private ViewSyncListener createSyncListener() {
        return new ViewSyncListener() {
            @Override
            void onViewStateReady(ImageViewState state) {
                // Applies the pending zoom and center to the page now visible, then tells the
                // controller the panel state changed.
                restoreViewState(currentView(), state);
                listener.onPanelStateUpdated();
            }

            @Override
            void onPageChanged(final int pageNumber) {
                // The controller decides whether this page may be shown; if not, the panel keeps
                // its old content.
                if (listener.canShowPage(pageNumber)) {
                    showPage(pageNumber);
                }
            }
        };
    }

    /**
     * At 1 s or longer the value is rounded to a tenth: 2.5 gives "2.5s". Shorter values become a
     * fraction: 0.004 gives "1/250s".
     */
    private static String formatExposure(final double value) {
        if (value >= 1) {
            return Math.round(value * 10) / 10.0 + "s";
        }

        return "1/" + Math.round(1 / value) + "s";
    }

    private SubsamplingScaleImageView currentView() {
        return findImageView(pager.getCurrentItem());
    }

    @Override
    public ImageViewState currentViewState() {
        final SubsamplingScaleImageView view = currentView();
        return new ImageViewState(view.getScale(), view.getCenter());
    }

    @Override
    public int currentPage() {
        return pager.getCurrentItem();
    }

    @Override
    public void onSyncComplete() {
        listener.onPanelChanged();
    }

    @Override
    public void resetView() {
        currentView().resetScaleAndCenter();
        updateZoomText(null);
        // EMPTY has scale 0, which dispatchIfReady skips, so the old zoom is not reapplied on the
        // next load.
        syncListener.storeState(ImageViewState.EMPTY);
    }

    @Override
    public ImageItem currentImage() {
        return adapter.getImage(pager.getCurrentItem());
    }

    @Override
    public void setTintDark(boolean isDark) {
        // Dark style tints the checkbox black and light style tints it white.
        int tint = isDark ? Color.BLACK : Color.WHITE;
        selectCheckBox.setButtonTintList(ColorStateList.valueOf(tint));
    }

    @Override
    public void notifyDataChanged() {
            adapter.notifyDataSetChanged();
    }

    @Override
    public void updateZoom(final float zoom) {
        updateZoomText(zoom);
    }

    @Override
    public void selectPage(final int newPosition) {
        // The pager does not report a change to its current item, so showPage is called directly;
        // otherwise the page change reaches showPage through syncListener.
        if (pager.getCurrentItem() == newPosition) {
            showPage(newPosition);
        } else {
            pager.setCurrentItem(newPosition, true);
        }
    }

    @Override
    public void attach(final ImageListener listener) {
        if (adapter == null) {
            throw new IllegalStateException("Cannot add event handlers until image list was initialized. Call setImages() before calling this method");
        }
        this.listener = listener;
        // Lets the controller hold this panel before page and image events start to arrive.
        this.listener.attachPanel(this);
        pager.addOnPageChangeListener(syncListener);
        adapter.setListener(listener);
    }

    @Override
    public void setImages(final ArrayList<ImageItem> images) {
        // Each call replaces the adapter; the sync listener is set before setAdapter so pages
        // created right away already have it.
        adapter = new ImagePagerAdapter(images);
        adapter.setSyncListener(syncListener);
        pager.setAdapter(adapter);
    }

    @Override
    public void restoreState(final ImageViewState viewState) {
        // Applies the state to the current view now and stores it for the next loaded page.
        restoreViewState(currentView(), viewState);
        syncListener.storeState(viewState);
    }

    @Override
    public void onViewReady() {
        listener.onPanelStateUpdated();
    }

    @Override
    public void setInfoVisible(final boolean isVisible) {
        this.exifView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public ImageSize currentImageSize() {
        final SubsamplingScaleImageView currentView = currentView();
        // Reports the source image's pixel size, not the on-screen size.
        return new ImageSize(currentView.getSWidth(), currentView.getSHeight());
    }
}
