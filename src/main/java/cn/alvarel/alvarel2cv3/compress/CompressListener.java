/*
 * Callbacks of one ImageCompressor run: onStart on the caller's thread, then onSuccess or onError
 * from a worker thread.
 */
package cn.alvarel.alvarel2cv3.compress;

import java.io.File;

/**
 * What ImageCompressor reports: the start, the compressed file, or the error.
 */
public interface CompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
