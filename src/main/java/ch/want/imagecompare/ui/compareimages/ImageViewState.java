/*
 * Holds an immutable pair of zoom scale and optional center point. EMPTY has scale 0 and no
 * center, and ViewSyncListener never applies a state whose scale is not positive.
 */
package ch.want.imagecompare.ui.compareimages;

import android.graphics.PointF;

import androidx.annotation.NonNull;

import org.apache.commons.lang3.builder.ToStringBuilder;

import java.util.Optional;

public class ImageViewState {
    static final ImageViewState EMPTY = new ImageViewState();
    private final float scale;
    private final PointF center;

    private ImageViewState() {
        this.scale = 0;
        this.center = null;
    }

    ImageViewState(final ImageViewState other) {
        this.scale = other.getScale();
        // The copy keeps the same PointF object, not a new point.
        this.center = other.getCenter().orElse(null);
    }

    public ImageViewState(final float scale, final PointF center) {
        this.scale = scale;
        this.center = center;
    }

    public Optional<PointF> getCenter() {
        return Optional.ofNullable(center);
    }

    public float getScale() {
        return scale;
    }

    @NonNull
    @Override
    public String toString() {
        return new ToStringBuilder(this)
                .append("scale", scale)
                .append("centerPoint", center)
                .toString();
    }
}
