/*
 * Set a compressor up with load, setQuality and setCompressListener, then call compress, which
 * decodes twice on a new thread. The first pass reads only the bounds, to pick a power-of-two
 * sample size. The second decodes the pixels at that size and writes them as a JPEG at quality 80
 * under a random name.
 */
package cn.alvarel.alvarel2cv3.compress;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Shrinks a photo to a JPEG in the app's cache folder on a background thread. The quality level
 * sets the longest side: 1 keeps up to 1920 px, 2 up to 1600 px, 3 up to 1280 px.
 */
public class ImageCompressor {
    private static final int[] MAX_SIDE = {1920, 1600, 1280};
    private final File cacheDir;
    private File source;
    /**
     * MAX_SIDE index plus one; the default 3 gives the smallest size.
     */
    private int quality = 3;
    private CompressListener listener;

    private ImageCompressor(Context context) {
        cacheDir = new File(context.getCacheDir(), "compress");
    }

    public static ImageCompressor getInstance(Context context) {
        return new ImageCompressor(context.getApplicationContext());
    }

    public ImageCompressor load(File file) {
        source = file;
        return this;
    }

    public ImageCompressor setQuality(int quality) {
        // Clamped to 1..3, so setQuality(0) gives 1 and setQuality(9) gives 3.
        this.quality = Math.max(1, Math.min(MAX_SIDE.length, quality));
        return this;
    }

    public ImageCompressor setCompressListener(CompressListener listener) {
        this.listener = listener;
        return this;
    }

    public void compress() {
        // onStart runs on the caller's thread, but onSuccess and onError run on the worker thread,
        // so UI work in them must be posted back to the main thread.
        if (listener != null) listener.onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File out = compressNow();
                    if (listener != null) listener.onSuccess(out);
                } catch (Exception e) {
                    if (listener != null) listener.onError(e);
                }
            }
        }).start();
    }

    private File compressNow() throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getAbsolutePath(), options);
        int maxSide = MAX_SIDE[quality - 1];
        int sample = 1;
        // Doubles the sample size until the longest side fits. Example: 4000x3000 at quality 3
        // (1280): 4000 > 1280, then 2000 > 1280, then 1000 fits, so sample is 4 and the bitmap
        // decodes at 1000x750.
        while (Math.max(options.outWidth, options.outHeight) / sample > maxSide) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath(), options);
        // decodeFile returns null for a file it cannot decode, and the exception thrown here
        // reaches onError.
        if (bitmap == null) {
            throw new IllegalArgumentException("not an image: " + source);
        }
        cacheDir.mkdirs();
        File out = new File(cacheDir, UUID.randomUUID().toString() + ".jpg");
        OutputStream stream = new FileOutputStream(out);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
        } finally {
            stream.close();
        }
        return out;
    }
}
