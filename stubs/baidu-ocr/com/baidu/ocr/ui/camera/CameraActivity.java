/* Stand-in for the Baidu OCR camera screen (a device; not served by any registry): written from
   this app's calls. Started for result with the extras "outputFilePath" and "contentType", it
   saves a small blank JPEG photo at that path, returns RESULT_OK with the content type as given,
   and finishes, as the camera would after a shot. */
package com.baidu.ocr.ui.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.io.IOException;

public class CameraActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String outputFilePath = getIntent().getStringExtra("outputFilePath");
        // An ID card is 85.6 x 54 mm.
        Bitmap photo = Bitmap.createBitmap(428, 270, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        try {
            FileOutputStream out = new FileOutputStream(outputFilePath);
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            setResult(RESULT_OK, new Intent().putExtra("contentType", getIntent().getStringExtra("contentType")));
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
