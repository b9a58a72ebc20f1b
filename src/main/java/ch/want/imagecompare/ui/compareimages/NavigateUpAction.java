/*
 * Builds the parent activity's intent, lets the session attach its data, adds the images marked
 * selected, and navigates up to the parent.
 */
package ch.want.imagecompare.ui.compareimages;

import android.app.Activity;
import android.content.Intent;

import androidx.core.app.NavUtils;

import java.util.ArrayList;

import control.ImageSession;
import model.ImageItem;

class NavigateUpAction {
    private final Activity activity;
    private final ImageSession session;
    private final ArrayList<ImageItem> selection;

    NavigateUpAction(final Activity activity, final ImageSession session, final ArrayList<ImageItem> selection) {
        this.activity = activity;
        this.session = session;
        this.selection = selection;
    }

    void navigateUp() {
        final Intent intent = activity.getParentActivityIntent();
        session.attachIntent(intent);
        // Only items marked selected are sent, under the same key CompareImagesActivity reads.
        intent.putParcelableArrayListExtra(
                "ch.want.imagecompare.selection_collection",
                new ArrayList<>(ImageItem.toSelectedList(selection)));
        NavUtils.navigateUpTo(activity, intent);
    }
}
