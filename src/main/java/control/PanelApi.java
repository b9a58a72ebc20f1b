/*
 * Declares what a controller asks of one image panel: it hands the panel the image list and a
 * listener, picks a page, reads back the page, view state and image pixel size, and pushes zoom,
 * view state, tint and info visibility.
 */
package control;

import java.util.ArrayList;

import ch.want.imagecompare.ui.compareimages.ImageViewState;
import model.ImageItem;
import model.ImageSize;

/**
 * What the controller asks of one image panel.
 */
public interface PanelApi {
    ImageViewState currentViewState();

    int currentPage();

    void onSyncComplete();

    void resetView();

    ImageItem currentImage();

    void setTintDark(boolean isDark);

    void notifyDataChanged();

    void updateZoom(float zoom);

    void selectPage(int newPosition);

    void attach(ImageListener listener);

    void setImages(ArrayList<ImageItem> images);

    void restoreState(ImageViewState viewState);

    void onViewReady();

    void setInfoVisible(boolean isVisible);

    ImageSize currentImageSize();
}
