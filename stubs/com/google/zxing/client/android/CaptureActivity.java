// Stand-in for the app's embedded, modified ZXing scanner screen (com.google.zxing.client.android,
// no published artifact). It has no live camera preview: the code is typed in or decoded from an
// album picture with ZXing core. Extras: inputUnable, albumUnable, cancleUnable (1 hides that way;
// lightUnable has nothing to hide here). Result: RESULT_OK with the code as "CaptureIsbn".
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.InputStream;

public class CaptureActivity extends Activity {

    private static final int REQUEST_ALBUM = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        if (getIntent().getIntExtra("inputUnable", 0) != 1) {
            final EditText input = new EditText(this);
            layout.addView(input);
            layout.addView(button("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String code = input.getText().toString().trim();
                    if (code.length() > 0) {
                        finishWith(code);
                    }
                }
            }));
        }
        if (getIntent().getIntExtra("albumUnable", 0) != 1) {
            layout.addView(button("相册", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    startActivityForResult(intent, REQUEST_ALBUM);
                }
            }));
        }
        if (getIntent().getIntExtra("cancleUnable", 0) != 1) {
            layout.addView(button("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }));
        }
        setContentView(layout);
    }

    private Button button(String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        return button;
    }

    private void finishWith(String code) {
        Intent data = new Intent();
        data.putExtra("CaptureIsbn", code);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_ALBUM || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        try {
            InputStream in = getContentResolver().openInputStream(data.getData());
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
            finishWith(new MultiFormatReader().decode(image).getText());
        } catch (Exception e) {
            Toast.makeText(this, "未识别到二维码", Toast.LENGTH_SHORT).show();
        }
    }
}
