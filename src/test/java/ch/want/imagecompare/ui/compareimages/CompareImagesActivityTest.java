/*
 * Robolectric tests that open CompareImagesActivity on a temporary folder of generated JPEGs and
 * check paging, ticking, recreation, the selection and up navigation, the persisted display
 * choices, and zoom-pan sync. AsyncTask work runs inline, and draw() advances the paused main
 * looper and draws the window, so images load and animations step forward during the test. Each
 * test builds its own screen through open(). Helpers then read the pager page, info line and
 * checkbox of each panel.
 */
package ch.want.imagecompare.ui.compareimages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.exifinterface.media.ExifInterface;
import androidx.viewpager.widget.ViewPager;

import ch.want.imagecompare.R;
import ch.want.imagecompare.ui.imageselection.SelectedImagesActivity;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.google.android.material.snackbar.Snackbar;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.IntUnaryOperator;

import javax.imageio.ImageIO;

import model.ImageItem;

@RunWith(RobolectricTestRunner.class)
public class CompareImagesActivityTest {
    /**
     * Each test gets a fresh, empty folder, so the image list is exactly what open() writes.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private CompareImagesActivity activity;

    @Before
    public void setUp() {
        // Runs AsyncTask work on the calling thread, so image decoding finishes within the call
        // instead of waiting on a background executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * A JPEG of the given width (4:3) with the EXIF tags the info line reads.
     */
    private File writeImage(final String name, final int width, final String exposure) throws IOException {
        final File file = new File(folder.getRoot(), name);
        // The height is three quarters of the width: 400 gives 400x300 and 800 gives 800x600. Only
        // the size and the tags matter, not the pixels.
        ImageIO.write(new BufferedImage(width, width * 3 / 4, BufferedImage.TYPE_INT_RGB), "jpg", file);
        final ExifInterface exif = new ExifInterface(file.getPath());
        // 28/10 is the rational for f/2.8, which the expected info line shows as ƒ/2.8.
        exif.setAttribute(ExifInterface.TAG_F_NUMBER, "28/10");
        // Given as a rational: 1/250 is expected back as 1/250s, and 25/10 as 2.5s.
        exif.setAttribute(ExifInterface.TAG_EXPOSURE_TIME, exposure);
        exif.setAttribute(ExifInterface.TAG_FOCAL_LENGTH, "50/1");
        exif.setAttribute(ExifInterface.TAG_PHOTOGRAPHIC_SENSITIVITY, "200");
        // These tags claim 4000x3000 whatever the real size is; 4000 × 3000 = 12,000,000 pixels,
        // which matches the 12MP in the expected line.
        exif.setAttribute(ExifInterface.TAG_PIXEL_X_DIMENSION, "4000");
        exif.setAttribute(ExifInterface.TAG_PIXEL_Y_DIMENSION, "3000");
        exif.saveAttributes();
        return file;
    }

    /**
     * Opens the screen on a.jpg, b.jpg (twice as wide) and c.jpg (2.5 s exposure), with b selected
     * and top index 0, as the screen that starts it would.
     */
    private ActivityController<CompareImagesActivity> open() throws IOException {
        // Sorting by name gives a, b, c. notes.txt holds JPEG data, but its extension keeps it out
        // of the list, so the count is 3.
        writeImage("a.jpg", 400, "1/250");
        final ImageItem selected = new ImageItem(Uri.fromFile(writeImage("b.jpg", 800, "1/250")));
        writeImage("c.jpg", 400, "25/10");
        writeImage("notes.txt", 40, "1/250");
        // A new ImageItem with b's Uri stands for b, because selection is matched by Uri and not
        // by instance.
        final ArrayList<ImageItem> selection = new ArrayList<>(List.of(selected));
        // No bottom index is set, so the bottom panel lands on min(0 + 1, 3 - 1) = 1, which is
        // b.jpg.
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompareImagesActivity.class)
                .putExtra("ch.want.imagecompare.image_folder", folder.getRoot().getPath())
                .putParcelableArrayListExtra("ch.want.imagecompare.selection_collection", selection)
                .putExtra("ch.want.imagecompare.topimage_index", 0);
        // setup() creates, starts, resumes and shows the activity, so views are laid out before
        // any lookup.
        final ActivityController<CompareImagesActivity> controller = Robolectric.buildActivity(CompareImagesActivity.class, intent).setup();
        activity = controller.get();
        return controller;
    }

    /**
     * The image view only loads and animates when drawn: draws the window while time passes.
     */
    static Bitmap draw(final Activity activity, final int times) {
        final View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor's laid-out size and is reused for every pass.
        final Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < times; i++) {
            // Each pass moves the paused main looper 50 ms ahead, which runs posted work and lets
            // animations advance before the frame is drawn.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            decor.draw(new Canvas(bitmap));
        }
        return bitmap;
    }

    private View panel(final int panelId) {
        return activity.findViewById(panelId);
    }

    private ViewPager pager(final int panelId) {
        // Each panel has its own viewpager, so the lookup starts at the panel to avoid finding the
        // other panel's pager.
        return panel(panelId).findViewById(R.id.viewpager);
    }

    static SubsamplingScaleImageView shownImage(final View panel) {
        final ViewPager pager = panel.findViewById(R.id.viewpager);
        // The pager keeps neighbouring pages alive; the id that viewIdFor derives from the
        // position picks out the view of the current page.
        return pager.findViewById(ImagePagerAdapter.viewIdFor(pager.getCurrentItem()));
    }

    private String info(final int panelId) {
        // The exifIso view holds the whole info line, not just the ISO, as info(name, exposure)
        // shows.
        return ((TextView) panel(panelId).findViewById(R.id.exifIso)).getText().toString();
    }

    private CheckBox checkBox(final int panelId) {
        return panel(panelId).findViewById(R.id.selectImageCheckbox);
    }

    private void assertShows(final int panelId, final int page, final String info, final boolean selected) {
        assertEquals(page, pager(panelId).getCurrentItem());
        assertEquals(info, info(panelId));
        assertEquals(selected, checkBox(panelId).isChecked());
    }

    private static String info(final String name, final String exposure) {
        // The expected line holds file name, aperture, exposure, focal length, ISO and megapixels;
        // the zoom tests also expect a percentage after it.
        return name + ": ƒ/2.8 " + exposure + " 50mm ISO 200 12MP";
    }

    @Test
    public void opensOnFolderWithSelection() throws IOException {
        open();
        // Top starts at index 0 (a.jpg, unticked); bottom defaults to 1 (b.jpg), ticked because
        // the intent selected it.
        assertShows(R.id.upperImage, 0, info("a.jpg", "1/250s"), false);
        assertShows(R.id.bottomImage, 1, info("b.jpg", "1/250s"), true);
        assertEquals(3, pager(R.id.upperImage).getAdapter().getCount());
    }

    @Test
    public void arrowsLongPressesAndSwipesPage() throws IOException {
        open();
        // The right arrow steps one page: 1 → 2, then the left arrow steps back to 1.
        panel(R.id.bottomImage).findViewById(R.id.right_nav).performClick();
        assertShows(R.id.bottomImage, 2, info("c.jpg", "2.5s"), false);
        panel(R.id.bottomImage).findViewById(R.id.left_nav).performClick();
        assertShows(R.id.bottomImage, 1, info("b.jpg", "1/250s"), true);
        // A long press jumps to the end: the left arrow goes to page 0 and the right arrow to the
        // last page, 2.
        panel(R.id.bottomImage).findViewById(R.id.left_nav).performLongClick();
        assertShows(R.id.bottomImage, 0, info("a.jpg", "1/250s"), false);
        panel(R.id.upperImage).findViewById(R.id.right_nav).performLongClick();
        assertShows(R.id.upperImage, 2, info("c.jpg", "2.5s"), false);
        final ViewPager pager = pager(R.id.bottomImage);
        pager.beginFakeDrag();
        // A drag to the left by 60% of the width makes the pager settle on the next page, so the
        // bottom panel goes 0 → 1.
        pager.fakeDragBy(-pager.getWidth() * 0.6f);
        pager.endFakeDrag();
        assertShows(R.id.bottomImage, 1, info("b.jpg", "1/250s"), true);
    }

    private View snackbar() {
        // Runs posted work first, so a snackbar whose show was posted is in place before the
        // lookup.
        shadowOf(Looper.getMainLooper()).idle();
        final ViewGroup content = activity.findViewById(android.R.id.content);
        // A shown snackbar is the content view's last child; any other last child means none is
        // showing.
        final View last = content.getChildAt(content.getChildCount() - 1);
        return last instanceof Snackbar.SnackbarLayout ? last : null;
    }

    /**
     * Opens the selection screen from the menu and returns the intent that starts it.
     */
    private Intent showSelection() {
        shadowOf(activity).clickMenuItem(R.id.showSelection);
        // Robolectric records the intent instead of starting the next screen, and this returns it.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static List<String> selectedNames(final Intent intent) {
        // Builds the list screen from the captured intent, so its rows are exactly what the intent
        // carries.
        final ViewGroup content = Robolectric.buildActivity(SelectedImagesActivity.class, intent).setup().get().findViewById(android.R.id.content);
        // SelectedImagesActivity sets a bare ListView as its content view, so it is the only
        // child.
        final ListView list = (ListView) content.getChildAt(0);
        final List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add((String) list.getItemAtPosition(i));
        }
        return names;
    }

    @Test
    public void tickingSelectsWithSnackbarAndUntickingUnselects() throws IOException {
        open();
        // Unticking b, which was selected, shows no snackbar; ticking a does, and afterwards only
        // a is selected.
        checkBox(R.id.bottomImage).performClick();
        assertNull(snackbar());
        checkBox(R.id.upperImage).performClick();
        final TextView text = snackbar().findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(activity.getString(R.string.confirm_selection), text.getText().toString());
        assertEquals(List.of("a.jpg"), selectedNames(showSelection()));
    }

    @Test
    public void recreationKeepsSelectionPositionsAndFolder() throws IOException {
        final ActivityController<CompareImagesActivity> controller = open();
        // Before recreation a is ticked and the bottom panel moves to page 2; both must survive,
        // with b still selected from the intent.
        checkBox(R.id.upperImage).performClick();
        panel(R.id.bottomImage).findViewById(R.id.right_nav).performClick();
        activity = controller.recreate().get();
        assertShows(R.id.upperImage, 0, info("a.jpg", "1/250s"), true);
        assertShows(R.id.bottomImage, 2, info("c.jpg", "2.5s"), false);
        assertEquals(List.of("a.jpg", "b.jpg"), selectedNames(showSelection()));
    }

    @Test
    public void showSelectionListsSelectedImages() throws IOException {
        open();
        final Intent intent = showSelection();
        assertEquals(SelectedImagesActivity.class.getName(), intent.getComponent().getClassName());
        // The intent carries both page indexes (0 and 1) and the folder along with the selection.
        assertEquals(0, intent.getIntExtra("ch.want.imagecompare.topimage_index", -1));
        assertEquals(1, intent.getIntExtra("ch.want.imagecompare.bottomimage_index", -1));
        assertEquals(folder.getRoot().getPath(), intent.getStringExtra("ch.want.imagecompare.image_folder"));
        assertEquals(List.of("b.jpg"), selectedNames(intent));
        // Unticking b leaves nothing selected, and a new intent reflects that.
        checkBox(R.id.bottomImage).performClick();
        assertEquals(List.of(), selectedNames(showSelection()));
    }

    /**
     * Robolectric's host leaves Activity.navigateUpTo to a system that it does not run. This does
     * what the system does when the parent is in the task: the parent gets the intent, and the
     * activity finishes.
     */
    @Implements(Activity.class)
    public static class ShadowNavigateUpActivity extends ShadowActivity {
        /**
         * Robolectric injects the activity that this shadow stands behind.
         */
        @RealObject
        private Activity realActivity;

        @Implementation
        protected boolean navigateUpTo(final Intent upIntent) {
            // Start first, then finish, so the test can read the started intent and see the
            // activity finishing.
            realActivity.startActivity(upIntent);
            realActivity.finish();
            return true;
        }
    }

    @Test
    @Config(shadows = ShadowNavigateUpActivity.class)
    public void upOpensSelectionScreenAndFinishes() throws IOException {
        open();
        // android.R.id.home is the up item.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        final Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectedImagesActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(folder.getRoot().getPath(), intent.getStringExtra("ch.want.imagecompare.image_folder"));
        assertEquals(List.of("b.jpg"), selectedNames(intent));
        assertTrue(activity.isFinishing());
    }

    private void clickMenu(final int itemId) {
        // Runs pending main-looper work first so the toolbar's menu is in place before the action
        // runs.
        shadowOf(Looper.getMainLooper()).idle();
        ((Toolbar) activity.findViewById(R.id.my_toolbar)).getMenu().performIdentifierAction(itemId, 0);
    }

    private boolean isMenuChecked(final int itemId) {
        return ((Toolbar) activity.findViewById(R.id.my_toolbar)).getMenu().findItem(itemId).isChecked();
    }

    private int checkBoxTint(final int panelId) {
        // The default colour of the checkbox button's tint; the expected values are white for the
        // light style and black for the dark style.
        return checkBox(panelId).getButtonTintList().getDefaultColor();
    }

    private int infoVisibility(final int panelId) {
        return panel(panelId).findViewById(R.id.exifIso).getVisibility();
    }

    /**
     * Each click on the item flips its check mark and what both panels show; a new screen opens
     * with the last choice.
     */
    private void assertFlipsAndIsKept(final int itemId, final IntUnaryOperator shownIn, final int first, final int flipped) throws IOException {
        open();
        // Records the starting check state so the click can be shown to flip it either way.
        final boolean checked = isMenuChecked(itemId);
        assertEquals(first, shownIn.applyAsInt(R.id.upperImage));
        clickMenu(itemId);
        assertEquals(!checked, isMenuChecked(itemId));
        assertEquals(flipped, shownIn.applyAsInt(R.id.upperImage));
        assertEquals(flipped, shownIn.applyAsInt(R.id.bottomImage));
        // A second screen, built over the same rewritten files, starts from the stored choice, so
        // it shows the flipped value straight away.
        open();
        assertEquals(flipped, shownIn.applyAsInt(R.id.bottomImage));
        // Flipping again restores the first value, which a third screen then reads back.
        clickMenu(itemId);
        assertEquals(first, shownIn.applyAsInt(R.id.upperImage));
        open();
        assertEquals(first, shownIn.applyAsInt(R.id.bottomImage));
    }

    @Test
    public void darkCheckboxesFlipAndAreKept() throws IOException {
        // Light style tints the checkboxes white; dark style turns them black.
        assertFlipsAndIsKept(R.id.checkboxStyleDark, this::checkBoxTint, Color.WHITE, Color.BLACK);
    }

    @Test
    public void exifDetailsFlipAndAreKept() throws IOException {
        // Details start visible; the flip hides them as GONE.
        assertFlipsAndIsKept(R.id.showExifDetails, this::infoVisibility, View.VISIBLE, View.GONE);
    }

    /**
     * Zooms as a gesture does: the view animates over real time and reports each step.
     */
    private void zoom(final SubsamplingScaleImageView view, final float scale, final PointF center) {
        // An array, so the anonymous listener can set a flag that the loop reads.
        final boolean[] done = {false};
        view.animateScaleAndCenter(scale, center).withDuration(100).withOnAnimationEventListener(
                new SubsamplingScaleImageView.DefaultOnAnimationEventListener() {
                    @Override
                    public void onComplete() {
                        done[0] = true;
                    }
                }).start();
        // Drawing is what advances the animation; the cap of 1000 passes ends the wait if
        // onComplete never fires.
        for (int i = 0; i < 1000 && !done[0]; i++) {
            draw(activity, 1);
        }
        // Two more passes let the sync and info updates posted after the last step run.
        draw(activity, 2);
    }

    @Test
    public void syncMovesBottomPanelInProportionWhileOn() throws IOException {
        open();
        draw(activity, 10);
        final SubsamplingScaleImageView top = shownImage(panel(R.id.upperImage));
        final SubsamplingScaleImageView bottom = shownImage(panel(R.id.bottomImage));
        zoom(top, 0.9f, new PointF(190, 120));
        // Top a.jpg is 400 px wide and bottom b.jpg is 800, so ratio = 800 / 400 = 2: the scale
        // becomes 0.9 / 2 = 0.45 and the center becomes (190,120) × 2 = (380,240), the same part
        // of the picture.
        assertEquals(0.45f, bottom.getScale(), 0.01f);
        assertEquals(380f, bottom.getCenter().x, 1f);
        assertEquals(240f, bottom.getCenter().y, 1f);
        // The info line ends with the scale as a percentage: 90% on top and 45% below.
        assertTrue(info(R.id.upperImage), info(R.id.upperImage).endsWith("12MP, 90%"));
        assertTrue(info(R.id.bottomImage), info(R.id.bottomImage).endsWith("12MP, 45%"));
        // Paging the bottom panel to c.jpg, 400 wide like a.jpg, gives a ratio of 1 once it loads,
        // so it takes scale 0.9 and center x 190 unchanged.
        panel(R.id.bottomImage).findViewById(R.id.right_nav).performClick();
        draw(activity, 10);
        final SubsamplingScaleImageView paged = shownImage(panel(R.id.bottomImage));
        assertEquals(0.9f, paged.getScale(), 0.01f);
        assertEquals(190f, paged.getCenter().x, 1f);
        assertEquals(info("c.jpg", "2.5s") + ", 90%", info(R.id.bottomImage));
        final View zoomPanSwitch = activity.findViewById(R.id.toggleZoomPanSync);
        // The switch starts on, so this click turns sync off; the paged view then keeps 0.9 while
        // the top goes to 0.7.
        zoomPanSwitch.performClick();
        zoom(top, 0.7f, new PointF(200, 150));
        assertEquals(0.9f, paged.getScale(), 0.01f);
        // Turning sync on brings the bottom panel to the top's view at once: with a ratio of 1
        // that is 0.7 and x 200.
        zoomPanSwitch.performClick();
        draw(activity, 2);
        assertEquals(0.7f, paged.getScale(), 0.01f);
        assertEquals(200f, paged.getCenter().x, 1f);
    }

    @Test
    public void resetFitsBothPanelsAndPagingKeepsItFitted() throws IOException {
        open();
        draw(activity, 10);
        final SubsamplingScaleImageView top = shownImage(panel(R.id.upperImage));
        final SubsamplingScaleImageView bottom = shownImage(panel(R.id.bottomImage));
        // Fitted scales are taken after loading and before any zoom, as the targets for the reset.
        final float topFitted = top.getScale();
        final float bottomFitted = bottom.getScale();
        zoom(top, 0.9f, new PointF(190, 120));
        // The reset returns both panels to the fitted scales despite the earlier zoom.
        activity.findViewById(R.id.resetMatrix).performClick();
        draw(activity, 2);
        assertEquals(topFitted, top.getScale(), 0.001f);
        assertEquals(bottomFitted, bottom.getScale(), 0.001f);
        // The switch starts on, so this turns sync off and the next page keeps its own fit.
        activity.findViewById(R.id.toggleZoomPanSync).performClick();
        // The top pages to b.jpg, the same image the bottom shows, so its fitted scale equals
        // bottomFitted.
        panel(R.id.upperImage).findViewById(R.id.right_nav).performClick();
        draw(activity, 10);
        final SubsamplingScaleImageView next = shownImage(panel(R.id.upperImage));
        assertTrue(next.isImageLoaded());
        assertEquals(bottomFitted, next.getScale(), 0.001f);
    }
}
