/*
 * Creates one subsampling image view per image and hands pages to a ViewPager. Every instantiated
 * page loads its image, but only the page passed to bindPage is wired to the shared dispatcher and
 * tracked in views. As a result, only that page's load, scale and center events reach the
 * ImageListener and the ViewSyncListener. If bindPage gets no view because the pager has not
 * created that position yet, the position is kept in pendingIndex and wired when instantiateItem
 * creates it. setSyncListener must run before anything is loaded, and setListener before bindPage
 * gets a view.
 */
package ch.want.imagecompare.ui.compareimages;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import control.ImageListener;
import model.ImageItem;

class ImagePagerAdapter extends PagerAdapter {
    static {
        // Runs once when the class loads and sets the bitmap config for every image view.
        SubsamplingScaleImageView.setPreferredBitmapConfig(Bitmap.Config.ARGB_8888);
    }

    private final ArrayList<ImageItem> images;
    private final ImageEventDispatcher eventDispatcher = new ImageEventDispatcher();
    private ImageListener listener;
    private ViewSyncListener syncListener;
    /**
     * Maps each position to the view currently wired to the dispatcher; after bindPage, only the
     * bound position can remain.
     */
    private final ConcurrentMap<Integer, SubsamplingScaleImageView> views = new ConcurrentHashMap<>();

    @Nullable
    private Integer pendingIndex;

    ImagePagerAdapter(final ArrayList<ImageItem> imageItems) {
        this.images = imageItems;
    }

    private static SubsamplingScaleImageView createImageView(Context context, int position) {
        SubsamplingScaleImageView imageView = new SubsamplingScaleImageView(context);
        imageView.setOrientation(SubsamplingScaleImageView.ORIENTATION_USE_EXIF);
        imageView.setId(viewIdFor(position));
        return imageView;
    }

    static int viewIdFor(int position) {
        // Gives each page a fixed id, so position 3 becomes 100003; ImagePanel finds the current
        // page's view with the same formula.
        return position + 100000;
    }

    private void loadImage(final SubsamplingScaleImageView imageView, final int position) {
        imageView.setOnImageEventListener(eventDispatcher);
        imageView.setOnStateChangedListener(eventDispatcher);
        // Clears the ready flag before the new image starts loading, so only its own onLoaded can
        // mark the panel ready again.
        syncListener.resetReady();
        imageView.setImage(ImageSource.uri(images.get(position).getUri()));
        views.put(position, imageView);
    }

    private void resetImage(final SubsamplingScaleImageView imageView, final int position) {
        // Detaching the listeners keeps this page's events away from the dispatcher while it still
        // shows its image.
        imageView.setOnImageEventListener(null);
        imageView.setOnStateChangedListener(null);
        imageView.setImage(ImageSource.uri(images.get(position).getUri()));
    }

    private void releaseOtherViews(final int position) {
        final Iterator<Map.Entry<Integer, SubsamplingScaleImageView>> iterator = views.entrySet().iterator();
        while (iterator.hasNext()) {
            final Map.Entry<Integer, SubsamplingScaleImageView> entry = iterator.next();
            // The Integer key unboxes, so this compares positions by value.
            if (entry.getKey() != position) {
                resetImage(entry.getValue(), entry.getKey());
                iterator.remove();
            }
        }
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        if (object instanceof View) {
            container.removeView((View) object);
        }
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view.equals(object);
    }

    void bindPage(final SubsamplingScaleImageView page, final int position) {
        // Other pages are unwired first, so two pages never feed the sync listener at once.
        releaseOtherViews(position);
        if (page != null) {
            // The listener hears about the panel change before the new image starts loading.
            listener.onPanelChanged();
            loadImage(page, position);
        } else {
            // The view for this position does not exist yet; instantiateItem loads it when the
            // pager creates it.
            pendingIndex = position;
        }
    }

    @NonNull
    ImageItem getImage(final int position) {
        return images.get(position);
    }

    @NonNull
    @Override
    public View instantiateItem(@NonNull ViewGroup container, int position) {
        final SubsamplingScaleImageView imageView = createImageView(container.getContext(), position);
        container.addView(imageView, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);
        // pendingIndex is cleared once loaded, so recreating this position later only resets it.
        if (pendingIndex != null && pendingIndex == position) {
            pendingIndex = null;
            loadImage(imageView, position);
        } else {
            resetImage(imageView, position);
        }
        return imageView;
    }

    void setListener(final ImageListener listener) {
        this.listener = listener;
        this.eventDispatcher.addListener(listener);
    }

    void setSyncListener(final ViewSyncListener syncListener) {
        this.syncListener = syncListener;
        this.eventDispatcher.addListener(syncListener);
    }
}
