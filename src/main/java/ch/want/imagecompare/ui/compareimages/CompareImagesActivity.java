/*
 * Shows two image panels, upper and bottom, that an ImageController compares side by side.
 * onCreate builds the controller first, wiring the zoom/pan switch and the reset button. It then
 * loads the selection and page indices from the launching intent on a fresh start, or from the
 * saved bundle after recreation. Menu items toggle dark style and EXIF info, saving each new value
 * through Settings, or open the selection screen, or navigate up. onSaveInstanceState writes the
 * same three keys that restoreSelection reads.
 */
package ch.want.imagecompare.ui.compareimages;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import ch.want.imagecompare.R;

import com.google.android.material.switchmaterial.SwitchMaterial;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import control.ImageController;
import control.ImageSession;
import control.Settings;
import model.ImageItem;

@SuppressWarnings("squid:MaximumInheritanceDepth")
public class CompareImagesActivity extends AppCompatActivity {
    private ImageSession imageSession;
    private ImageController controller;
    private SwitchMaterial zoomPanSwitch;

    private void setUpToolbar() {
        setSupportActionBar(findViewById(R.id.my_toolbar));
        Optional.ofNullable(getSupportActionBar()).ifPresent(CompareImagesActivity::enableUpButton);
    }

    private static void enableUpButton(final ActionBar actionBar) {
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    private ImageController createController() {
        final ImageController controller = new ImageController(new ImagePanel(findViewById(R.id.upperImage)),
                new ImagePanel(findViewById(R.id.bottomImage)), this);
        zoomPanSwitch = findViewById(R.id.toggleZoomPanSync);
        // The listener is attached before the first setChecked, so every later check change
        // reaches the controller; sync stays off while the panels receive their images.
        zoomPanSwitch.setOnCheckedChangeListener((button, checked) -> setZoomPanSync(controller, button, checked));
        zoomPanSwitch.setChecked(false);
        findViewById(R.id.resetMatrix).setOnClickListener(this::onResetClicked);
        return controller;
    }

    private static void setZoomPanSync(final ImageController controller, final CompoundButton view, final boolean on) {
        controller.setZoomPanSync(on);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedState) {
        super.onCreate(savedState);
        setContentView(R.layout.activity_compare_images);

        // The controller and zoomPanSwitch must exist before restoreSelection, which calls
        // showImages and then checks the switch.
        controller = createController();
        restoreSelection(savedState);

        setUpToolbar();
    }

    private void restoreSelection(final @Nullable Bundle savedState) {
        final ArrayList<ImageItem> selection;
        final int topIndex;
        final int bottomIndex;
        if (savedState == null) {
            final Intent intent = getIntent();
            selection = intent.getParcelableArrayListExtra("ch.want.imagecompare.selection_collection");
            topIndex =  intent.getIntExtra("ch.want.imagecompare.topimage_index", 0);
            // When the intent has no bottom index, -999 is passed unchanged to showImages.
            bottomIndex =  intent.getIntExtra("ch.want.imagecompare.bottomimage_index", -999);
        } else {
            selection = savedState.getParcelableArrayList("ch.want.imagecompare.selection_collection");
            // Bundle.getInt returns 0 when the key is absent, matching the intent default for the
            // top image.
            topIndex = savedState.getInt("ch.want.imagecompare.topimage_index");
            bottomIndex = savedState.getInt("ch.want.imagecompare.bottomimage_index", -999);
        }
        // savedState is null on a fresh start, so the session is built from scratch there and from
        // the bundle after recreation.
        imageSession = ImageSession.create(this, savedState);

        final List<ImageItem> currentList = imageSession.getImages();
        // A missing extra gives a null selection, and an empty one carries nothing, so both leave
        // the current list's selection flags untouched.
        if (selection != null && !selection.isEmpty()) {
            ImageItem.applySelection(selection, currentList);
        }
        controller.showImages(currentList, topIndex, bottomIndex);
        // Checking the switch only after showImages turns zoom/pan sync on through the listener
        // set in createController.
        zoomPanSwitch.setChecked(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.compare_image_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items return true; any other id falls through to the superclass.
        switch (item.getItemId()) {
            case R.id.checkboxStyleDark: {
                handleSwitchStyleMenuItem(item);
                return true;
            }
            case R.id.showExifDetails: {
                handleShowExifMenuItemClicked(item);
                return true;
            }
            case R.id.showSelection: {
                new OpenSelectionAction(this, imageSession, controller).openSelection();
                return true;
            }
            // This is the up arrow enabled in setUpToolbar.
            case android.R.id.home: {
                new NavigateUpAction(this, imageSession, controller.getSelection()).navigateUp();
                return true;
            }
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle savedState) {
        super.onSaveInstanceState(savedState);
        imageSession.saveState(savedState);
        // These keys mirror restoreSelection; only images marked selected are stored for the
        // selection.
        savedState.putInt("ch.want.imagecompare.topimage_index", controller.getTopIndex());
        savedState.putInt("ch.want.imagecompare.bottomimage_index", controller.getBottomIndex());
        savedState.putParcelableArrayList("ch.want.imagecompare.selection_collection", new ArrayList<>(ImageItem.toSelectedList(controller.getSelection())));
    }

    private void onResetClicked(final View view) {
        controller.resetMatrix();
    }

    /**
     * The controller flips the value; the item's check state and the stored setting take the new
     * one.
     */
    private void handleShowExifMenuItemClicked(final MenuItem item) {
        final boolean isShown = controller.toggleExif();
        item.setChecked(isShown);
        final Settings settings = new Settings(this);
        settings.setShowExif(isShown);
    }

    /**
     * This follows the same pattern as the EXIF item: the controller flips the style, and the menu
     * check and the stored setting take the result.
     */
    private void handleSwitchStyleMenuItem(final MenuItem item) {
        final boolean isDark = controller.toggleDarkStyle();
        item.setChecked(isDark);
        final Settings settings = new Settings(this);
        settings.setDarkStyle(isDark);
    }

}
