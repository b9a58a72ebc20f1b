/*
 * Wraps an image's Uri with a mutable selected flag and parcels both, so lists of items can travel
 * in intents. Selection is matched by Uri, not by object identity: applySelection marks the items
 * of one collection whose Uri appears in another, and toSelectedList picks the marked items back
 * out.
 */
package model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * One image of the session, with whether the user selected it.
 */
public class ImageItem implements Parcelable {
    public static final Creator<ImageItem> CREATOR = new Creator<ImageItem>() {
        @Override
        public ImageItem createFromParcel(final Parcel in) {
            // Reads in the order writeToParcel wrote: the Uri first, then the flag as an int.
            final ImageItem item = new ImageItem(in.readParcelable(Uri.class.getClassLoader()));
            item.setSelected(in.readInt() != 0);
            return item;
        }

        @Override
        public ImageItem[] newArray(final int size) {
            return new ImageItem[size];
        }
    };

    private final Uri uri;
    private boolean selected;

    public ImageItem(final Uri uri) {
        this.uri = uri;
    }

    /**
     * Marks as selected each image whose uri is in the selection.
     */
    public static void applySelection(final Collection<ImageItem> selection, final Collection<ImageItem> images) {
        // A set of Uris makes each lookup constant time; this method only ever sets items to
        // selected and never clears them.
        final Set<Uri> selectedUris = selection.stream().map(ImageItem::getUri).collect(Collectors.toSet());
        images.stream().filter(image -> selectedUris.contains(image.getUri())).forEach(image -> image.setSelected(true));
    }

    public static List<ImageItem> toSelectedList(final Collection<ImageItem> images) {
        return images.stream().filter(ImageItem::isSelected).collect(Collectors.toList());
    }

    public Uri getUri() {
        return uri;
    }

    public File getFile() {
        // Builds the File from the Uri's path alone, which fits the file Uris that Uri.fromFile
        // makes.
        return new File(uri.getPath());
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(final boolean selected) {
        this.selected = selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeParcelable(uri, flags);
        // Stored as 1 or 0; createFromParcel treats any non-zero value as selected.
        dest.writeInt(selected ? 1 : 0);
    }
}
