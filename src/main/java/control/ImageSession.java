package control;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import model.ImageItem;

/**
 * The folder of images being compared. Intents and bundles carry its path.
 */
public class ImageSession {
    private static final String IMAGE_FOLDER = "ch.want.imagecompare.image_folder";
    private final String folder;

    private ImageSession(final String folder) {
        this.folder = folder;
    }

    /**
     * The folder comes from the saved state after recreation, else from the intent that started the
     * activity.
     */
    public static ImageSession create(final Activity activity, @Nullable final Bundle savedState) {
        if (savedState != null && savedState.containsKey(IMAGE_FOLDER)) {
            return new ImageSession(savedState.getString(IMAGE_FOLDER));
        }
        return new ImageSession(activity.getIntent().getStringExtra(IMAGE_FOLDER));
    }

    /**
     * The folder's JPEG and PNG files, sorted by name.
     */
    public List<ImageItem> getImages() {
        return Arrays.stream(new File(folder).listFiles())
                .filter(file -> file.getName().toLowerCase(Locale.ROOT).matches(".*\\.(jpe?g|png)"))
                .sorted(Comparator.comparing(File::getName))
                .map(file -> new ImageItem(Uri.fromFile(file)))
                .collect(Collectors.toList());
    }

    public void saveState(final Bundle savedState) {
        savedState.putString(IMAGE_FOLDER, folder);
    }

    public void attachIntent(final Intent intent) {
        intent.putExtra(IMAGE_FOLDER, folder);
    }
}
