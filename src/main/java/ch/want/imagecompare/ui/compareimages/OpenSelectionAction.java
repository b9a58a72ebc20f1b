/*
 * Opens SelectedImagesActivity with the images marked selected, both page indices and the
 * session's data, using the keys CompareImagesActivity reads back.
 */
package ch.want.imagecompare.ui.compareimages;

import android.app.Activity;
import android.content.Intent;

import ch.want.imagecompare.ui.imageselection.SelectedImagesActivity;

import java.util.ArrayList;

import control.ImageController;
import control.ImageSession;
import model.ImageItem;
import navigation.Navigator;

class OpenSelectionAction {
    private final Activity activity;
    private final ImageSession session;
    private final ArrayList<ImageItem> selection;
    private final int topIndex;
    private final int bottomIndex;

    OpenSelectionAction(final Activity activity, final ImageSession session, final ImageController controller) {
        this.activity = activity;
        this.session = session;
        // The selection and indices are captured at construction, so changes made after it are not
        // sent.
        this.selection = controller.getSelection();
        topIndex = controller.getTopIndex();
        bottomIndex = controller.getBottomIndex();
    }

    void openSelection() {
        Intent intent = new Intent(activity, SelectedImagesActivity.class)
                .putParcelableArrayListExtra(
                        "ch.want.imagecompare.selection_collection",
                        new ArrayList<>(ImageItem.toSelectedList(selection)))
                .putExtra("ch.want.imagecompare.topimage_index", topIndex)
                .putExtra("ch.want.imagecompare.bottomimage_index", bottomIndex);
        // The session adds its data after the selection and index extras.
        session.attachIntent(intent);
        Navigator.start(activity, intent);
    }
}
