package com.elnoren.mobile.group.ui;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;
import com.gartetor.common.ImageItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks images from the device's gallery (MediaStore).
 * <p>
 * Extras: "selectedBmp" the images already chosen (a List of ImageItem), "imgMaxSize" how many may
 * be chosen, "albumChooseModle" 0 for a single pick that returns at once, "canChooseOriginalImg" 1
 * to offer sending the originals, "crop" with "aspectX"/"aspectY" to cut the picked image to that
 * ratio.
 * <p>
 * Result (RESULT_OK): "selectedBmp" the chosen images as an ArrayList of ImageItem; with "crop",
 * "cutImagePath" the path of the cut image.
 */
public class AlbumActivity extends BaseActivity2 {

    private final List<String> imagePaths = new ArrayList<>();
    private final ArrayList<ImageItem> selected = new ArrayList<>();
    private int maxSize;
    private boolean singleChoice;
    private boolean crop;
    private TextView countView;
    private CheckBox originalBox;
    private ImageAdapter adapter;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Defaults: up to 9 images, with multiple choice unless albumChooseModle is 0.
        maxSize = intent.getIntExtra("imgMaxSize", 9);
        singleChoice = intent.getIntExtra("albumChooseModle", 1) == 0;
        crop = intent.getBooleanExtra("crop", false);
        // Preset images are kept even if they are not in the gallery, and they count toward
        // maxSize.
        List<ImageItem> preset = (List<ImageItem>) intent.getSerializableExtra("selectedBmp");
        if (preset != null) {
            selected.addAll(preset);
        }
        // Must come before the content view, which checks imagePaths to show the empty state.
        queryImages();
        setContentView(createContentView(intent.getIntExtra("canChooseOriginalImg", 0) == 1));
        updateCount();
    }

    /**
     * Fills imagePaths with the gallery's images, newest first.
     */
    private void queryImages() {
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor leaves the gallery empty.
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Skips rows whose file no longer exists.
                if (path != null && new File(path).exists()) {
                    imagePaths.add(path);
                }
            }
        } finally {
            cursor.close();
        }
    }

    private View createContentView(boolean canChooseOriginal) {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // 8 dp in pixels, e.g. 16 px at density 2.0.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);

        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setPadding(padding, padding, padding, padding);
        countView = new TextView(this);
        bar.addView(countView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        // originalBox exists only when originals are offered, so finishWithResult checks it for
        // null.
        if (canChooseOriginal) {
            originalBox = new CheckBox(this);
            originalBox.setText(R.string.album_original_image);
            bar.addView(originalBox);
        }
        Button doneButton = new Button(this);
        doneButton.setText(R.string.album_done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });
        bar.addView(doneButton);
        root.addView(bar);

        // With no images there is no grid and no adapter, so toggle can never be reached.
        if (imagePaths.isEmpty()) {
            TextView empty = new TextView(this);
            empty.setGravity(Gravity.CENTER);
            empty.setText(R.string.album_empty);
            root.addView(empty, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            return root;
        }
        GridView grid = new GridView(this);
        grid.setNumColumns(4);
        grid.setHorizontalSpacing(padding / 2);
        grid.setVerticalSpacing(padding / 2);
        adapter = new ImageAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggle(imagePaths.get(position));
            }
        });
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    private int indexOfSelected(String path) {
        for (int i = 0; i < selected.size(); i++) {
            // Compared by path because preset ImageItems are different objects.
            if (path.equals(selected.get(i).getImagePath())) {
                return i;
            }
        }
        return -1;
    }

    private void toggle(String path) {
        // A single pick replaces any preset images, ignores maxSize and returns at once.
        if (singleChoice) {
            selected.clear();
            ImageItem item = new ImageItem();
            item.setImagePath(path);
            selected.add(item);
            finishWithResult();
            return;
        }
        int index = indexOfSelected(path);
        if (index >= 0) {
            selected.remove(index);
        } else if (selected.size() < maxSize) {
            ImageItem item = new ImageItem();
            item.setImagePath(path);
            selected.add(item);
        }
        updateCount();
        adapter.notifyDataSetChanged();
    }

    private void updateCount() {
        countView.setText(selected.size() + "/" + maxSize);
    }

    private void finishWithResult() {
        Intent data = new Intent();
        // The same original flag applies to every chosen image.
        boolean original = originalBox != null && originalBox.isChecked();
        for (ImageItem item : selected) {
            item.setUploadOriginal(original);
        }
        data.putExtra("selectedBmp", selected);
        // Only the first chosen image is cut; "selectedBmp" still points at the uncut files.
        if (crop && !selected.isEmpty()) {
            String cut = cutImage(selected.get(0).getImagePath(),
                    getIntent().getIntExtra("aspectX", 1), getIntent().getIntExtra("aspectY", 1));
            // A failed cut cancels the whole pick, and the selection is not returned.
            if (cut == null) {
                setResult(RESULT_CANCELED);
                finish();
                return;
            }
            data.putExtra("cutImagePath", cut);
        }
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Cuts the middle of the image to aspectX:aspectY and saves it as a JPEG in the cache folder.
     */
    private String cutImage(String path, int aspectX, int aspectY) {
        Bitmap source = BitmapFactory.decodeFile(path);
        if (source == null || aspectX <= 0 || aspectY <= 0) {
            return null;
        }
        int width = source.getWidth();
        // Keep the full width if the ratio fits, else the full height. With 4000x3000 at 1:1:
        // height 4000 > 3000, so 3000x3000 cut from x 500, y 0. With 1000x1000 at 16:9: 1000x562
        // cut from y 219.
        int height = width * aspectY / aspectX;
        if (height > source.getHeight()) {
            height = source.getHeight();
            width = height * aspectX / aspectY;
        }
        Bitmap cut = Bitmap.createBitmap(source, (source.getWidth() - width) / 2,
                (source.getHeight() - height) / 2, width, height);
        // A new file for each cut, named by time, in the app's cache folder.
        File file = new File(getCacheDir(), "cut_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            cut.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return null;
        }
        return file.getAbsolutePath();
    }

    /**
     * Loads a thumbnail about the size of a grid cell.
     */
    private static Bitmap decodeThumbnail(String path, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This first pass reads only the size; an unreadable file leaves sample at 1, and the
        // second decode gives null.
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample while both halved sides still reach size. With 4000x3000 and size 270
        // it stops at 8, which decodes 500x375.
        while (options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    private class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return imagePaths.size();
        }

        @Override
        public Object getItem(int position) {
            return imagePaths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A quarter of the screen width, matching the 4 columns; the spacing is not
            // subtracted.
            int size = getResources().getDisplayMetrics().widthPixels / 4;
            ImageView view = (ImageView) convertView;
            if (view == null) {
                view = new ImageView(AlbumActivity.this);
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                view.setLayoutParams(new GridView.LayoutParams(size, size));
            }
            String path = imagePaths.get(position);
            // Decoded on the main thread each time a cell is shown.
            view.setImageBitmap(decodeThumbnail(path, size));
            // Chosen images are dimmed.
            view.setColorFilter(indexOfSelected(path) >= 0 ? Color.argb(120, 0, 0, 0) : Color.TRANSPARENT);
            return view;
        }
    }
}
