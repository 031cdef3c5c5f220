/*
 * Reads the picture behind the given Uri and works out a width-to-height ratio from "type". It
 * cuts the largest centred area with that ratio and scales it down when it is wider than the cap
 * for that type. The preview shows the result, and the OK button compresses it to PNG and returns
 * it. The result is set to RESULT_CANCELED with an empty Intent up front, so the back button or an
 * unreadable picture still returns an Intent.
 */
package com.eltetia.kanhuo.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.eltetia.kanhuo.R;
import com.eltetia.kanhuo.common.BaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Crops the picture of extra "iamge_uri" to the shape its use needs and returns it
 * as PNG bytes in extra "bitmap".
 * Extra "type": 1 avatar (square), 2 picture ad (the whole picture),
 * 3 vhome picture (width / height given by extra "scale", a decimal number).
 * The kept part is the largest centred area of that shape; it is shown before it is taken.
 */
public class KSYCropPhotoActivity extends BaseActivity {

    /**
     * Width cap for type 1; every other type uses MAX_WIDTH.
     */
    private static final int AVATAR_SIZE = 300;
    private static final int MAX_WIDTH = 640;
    private Bitmap cropped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_activity_crop_photo);
        // The callers read the result's extras whatever the result code is.
        setResult(RESULT_CANCELED, new Intent());
        RelativeLayout back = (RelativeLayout) findViewById(R.id.btn_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Intent intent = getIntent();
        Uri uri = intent.getParcelableExtra(MainActivity.IMAGE_URI);
        // When no "type" extra is given, the picture is cropped as an avatar.
        int type = intent.getIntExtra("type", 1);
        Bitmap picture = readPicture(uri);
        // If the picture can't be opened or decoded, the screen closes with the cancelled result
        // set above.
        if (picture == null) {
            finish();
            return;
        }
        float ratio;
        if (type == 1) {
            ratio = 1f;
        } else if (type == 3) {
            ratio = Float.parseFloat(intent.getStringExtra("scale"));
        } else {
            // Type 2, and any type other than 1 or 3, uses the picture's own ratio, so the crop
            // keeps the whole picture.
            ratio = (float) picture.getWidth() / picture.getHeight();
        }
        cropped = crop(picture, ratio, type == 1 ? AVATAR_SIZE : MAX_WIDTH);
        ImageView preview = (ImageView) findViewById(R.id.crop_preview);
        preview.setImageBitmap(cropped);
        Button ok = (Button) findViewById(R.id.crop_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument of 100 has no effect.
                cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
                Intent data = new Intent();
                data.putExtra("bitmap", out.toByteArray());
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    /**
     * Returns null when the stream can't be opened or BitmapFactory can't decode it.
     */
    private Bitmap readPicture(Uri uri) {
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Bitmap crop(Bitmap picture, float ratio, int maxWidth) {
        int width = picture.getWidth();
        int height = picture.getHeight();
        int cropWidth = width;
        // Tries the full width first and shrinks the width instead if the height would be too
        // tall. For example, a 1000x800 picture with ratio 1 gives a height of 1000, which is over
        // 800, so the crop becomes 800x800 at x offset 100 and y offset 0. With the avatar cap of
        // 300 it is then scaled to 300x300.
        int cropHeight = Math.round(width / ratio);
        if (cropHeight > height) {
            cropHeight = height;
            cropWidth = Math.round(height * ratio);
        }
        Bitmap part = Bitmap.createBitmap(picture, (width - cropWidth) / 2, (height - cropHeight) / 2,
                cropWidth, cropHeight);
        // Only scales down. The new height comes from the ratio, so the shape stays the same.
        if (cropWidth > maxWidth) {
            part = Bitmap.createScaledBitmap(part, maxWidth, Math.round(maxWidth / ratio), true);
        }
        return part;
    }
}
