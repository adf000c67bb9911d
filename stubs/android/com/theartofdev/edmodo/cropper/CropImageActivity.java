// Stand-in for the Android Image Cropper library (not served by any registry here): the screen
// that CropImage.activity().start() opens. It asks for an image (ACTION_GET_CONTENT, image/*),
// copies the picked one into the app's cache and returns it as a file:// Uri.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {
    private static final int PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_IMAGE) return;
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            setResult(RESULT_CANCELED);
        } else {
            try {
                setResult(RESULT_OK, new Intent().putExtra(CropImage.EXTRA_RESULT, copyToCache(data.getData())));
            } catch (IOException e) {
                setResult(RESULT_CANCELED);
            }
        }
        finish();
    }

    /** The callers upload File(uri.path) and take its MIME type from the extension. */
    private Uri copyToCache(Uri picked) throws IOException {
        String type = getContentResolver().getType(picked);
        String extension = type == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
        if (extension == null) extension = MimeTypeMap.getFileExtensionFromUrl(picked.toString());
        if (extension == null || extension.isEmpty()) extension = "jpg";
        File out = File.createTempFile("cropped", "." + extension, getCacheDir());
        try (InputStream in = getContentResolver().openInputStream(picked); OutputStream os = new FileOutputStream(out)) {
            if (in == null) throw new IOException("cannot read " + picked);
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) os.write(buffer, 0, n);
        }
        return Uri.fromFile(out);
    }
}
