/*
 * Copies the checkbox's new state onto the panel's current image on each click. A short snackbar
 * confirms only when the image becomes selected; unchecking shows nothing.
 */
package ch.want.imagecompare.ui.compareimages;

import android.view.View;

import androidx.appcompat.widget.AppCompatCheckBox;

import ch.want.imagecompare.R;

import com.google.android.material.snackbar.Snackbar;

import control.PanelApi;

class SelectCheckListener implements View.OnClickListener {
    private final PanelApi panel;

    SelectCheckListener(final PanelApi panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View view) {
        // Casts the clicked view, so it must be an AppCompatCheckBox.
        panel.currentImage().setSelected(((AppCompatCheckBox) view).isChecked());
        if (panel.currentImage().isSelected())
        Snackbar.make(view, R.string.confirm_selection, Snackbar.LENGTH_SHORT)
                .setAction("Action", null).show();

    }
}
