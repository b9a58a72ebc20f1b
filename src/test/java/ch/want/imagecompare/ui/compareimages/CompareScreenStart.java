/*
 * Runs the compare screen under Robolectric with native graphics on the folder named by the images
 * system property, the way a launching screen would. It waits for both panels' images to load,
 * prints each panel's info line and tick state and the sync switch state, and then renders the
 * window to a PNG. It borrows draw and shownImage from the activity test and runs AsyncTask work
 * inline the same way.
 */
package ch.want.imagecompare.ui.compareimages;

import static ch.want.imagecompare.ui.compareimages.CompareImagesActivityTest.draw;
import static ch.want.imagecompare.ui.compareimages.CompareImagesActivityTest.shownImage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import ch.want.imagecompare.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The start: opens the compare screen on the folder -Dimages names, with Robolectric as the host,
 * the way the screen that starts it would. Prints what it shows and writes target/compare-screen.png.
 * Its name keeps it out of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CompareScreenStart {
    @Test
    public void start() throws IOException {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Only the folder extra is set; it comes from -Dimages on the test JVM's command line.
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompareImagesActivity.class)
                .putExtra("ch.want.imagecompare.image_folder", System.getProperty("images"));
        final CompareImagesActivity activity = Robolectric.buildActivity(CompareImagesActivity.class, intent).setup().get();
        final View upper = activity.findViewById(R.id.upperImage);
        final View bottom = activity.findViewById(R.id.bottomImage);
        // Up to 100 passes of 50 ms each, about five seconds of looper time, stopping as soon as
        // both images report loaded.
        for (int i = 0; i < 100 && !(shownImage(upper).isImageLoaded() && shownImage(bottom).isImageLoaded()); i++) {
            draw(activity, 1);
        }
        for (final View panel : new View[]{upper, bottom}) {
            System.out.println(((TextView) panel.findViewById(R.id.exifIso)).getText()
                    + " | selected: " + ((CheckBox) panel.findViewById(R.id.selectImageCheckbox)).isChecked());
        }
        System.out.println("Sync zoom and pan: " + ((CompoundButton) activity.findViewById(R.id.toggleZoomPanSync)).isChecked());
        // The path is relative to the working directory, so a target directory must already exist
        // there for FileOutputStream to open the file.
        try (OutputStream png = new FileOutputStream("target/compare-screen.png")) {
            // Twenty more passes let loading and animation settle before the captured frame; PNG
            // is lossless, so the quality of 100 has no effect.
            draw(activity, 20).compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("Wrote target/compare-screen.png");
    }
}
