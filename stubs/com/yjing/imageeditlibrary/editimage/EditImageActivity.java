// Stand-in for the image-editor screen of com.yjing.imageeditlibrary (not on Maven Central). The
// one edit it offers is turning the picture a quarter turn. Extras in: file_path, extra_output,
// showMenu (1 = one finish button per "menuItem" label), menuItem. Result: RESULT_OK with
// save_file_path, image_is_edit and resultType (the label pressed).
package com.yjing.imageeditlibrary.editimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class EditImageActivity extends Activity {

    private Bitmap bitmap;
    private ImageView imageView;
    private boolean edited;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("file_path"));
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        imageView = new ImageView(this);
        imageView.setImageBitmap(bitmap);
        layout.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button rotate = new Button(this);
        rotate.setText("旋转");
        rotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rotate();
            }
        });
        layout.addView(rotate);
        ArrayList<String> labels = getIntent().getStringArrayListExtra("menuItem");
        if (getIntent().getIntExtra("showMenu", 0) != 1 || labels == null) {
            labels = new ArrayList<>();
            labels.add("完成");
        }
        for (final String label : labels) {
            Button button = new Button(this);
            button.setText(label);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishWith(label);
                }
            });
            layout.addView(button);
        }
        setContentView(layout);
    }

    private void rotate() {
        if (bitmap == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(90);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        imageView.setImageBitmap(bitmap);
        edited = true;
    }

    /** Writes the picture to extra_output and returns it; image_is_edit says whether it was turned. */
    private void finishWith(String label) {
        String output = getIntent().getStringExtra("extra_output");
        Intent data = new Intent();
        if (bitmap != null && output != null) {
            try (FileOutputStream out = new FileOutputStream(output)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                data.putExtra("save_file_path", output);
                data.putExtra("image_is_edit", edited);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        data.putExtra("resultType", label);
        setResult(RESULT_OK, data);
        finish();
    }
}
