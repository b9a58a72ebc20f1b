/*
 * Reads the parcelled image list that the starting intent carries under the selection_collection
 * key and shows each image's file name, one per row, in a ListView built in code with no layout
 * file.
 */
package ch.want.imagecompare.ui.imageselection;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import model.ImageItem;

/**
 * Lists the file names of the selected images that the intent carries.
 */
public class SelectedImagesActivity extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedState) {
        super.onCreate(savedState);
        final ArrayList<ImageItem> selection = getIntent().getParcelableArrayListExtra("ch.want.imagecompare.selection_collection");
        // A missing extra becomes an empty list, so the screen still opens, with no rows.
        final List<String> names = Optional.ofNullable(selection).orElseGet(ArrayList::new).stream()
                .map(image -> image.getFile().getName())
                .collect(Collectors.toList());
        final ListView list = new ListView(this);
        // simple_list_item_1 shows each string as it is, and getItemAtPosition returns that same
        // string.
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        setContentView(list);
    }
}
