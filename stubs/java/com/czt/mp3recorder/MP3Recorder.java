// Stands in for com.czt.mp3recorder.MP3Recorder (the MP3 voice recorder library), with the
// members the app calls. Without a microphone it records silence: while recording it writes
// silent MPEG-1 Layer III frames to the file, one per 24 ms of recording time.
package com.czt.mp3recorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MP3Recorder {

    /** 1152 samples at 48 kHz. */
    private static final long FRAME_NANOS = 24000000L;
    /** 144 * 32 kbit/s / 48 kHz bytes, no padding. */
    private static final int FRAME_BYTES = 96;
    private static final byte[] SILENT_FRAME = new byte[FRAME_BYTES];

    static {
        // Frame sync, MPEG-1, Layer III, no CRC; 32 kbit/s, 48 kHz, no padding; mono. The 17 bytes
        // of side information and the main data stay zero: no coded samples, so silence.
        SILENT_FRAME[0] = (byte) 0xFF;
        SILENT_FRAME[1] = (byte) 0xFB;
        SILENT_FRAME[2] = (byte) 0x14;
        SILENT_FRAME[3] = (byte) 0xC0;
    }

    private final File file;
    private volatile boolean recording;
    private Thread thread;

    public MP3Recorder(File file) {
        this.file = file;
    }

    public void start() throws IOException {
        if (recording) {
            return;
        }
        final FileOutputStream out = new FileOutputStream(file);
        final long startNanos = System.nanoTime();
        recording = true;
        thread = new Thread("MP3Recorder") {
            @Override
            public void run() {
                long written = 0;
                try {
                    while (true) {
                        boolean last = !recording;
                        long due = (System.nanoTime() - startNanos) / FRAME_NANOS;
                        for (; written < due; written++) {
                            out.write(SILENT_FRAME);
                        }
                        if (last) {
                            break;
                        }
                        Thread.sleep(FRAME_NANOS / 1000000L);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    recording = false;
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        thread.start();
    }

    public boolean isRecording() {
        return recording;
    }

    /**
     * Ends the recording and returns once the file is complete and closed.
     */
    public void stop() {
        // The library's stop() only clears the recording flag and returns at once, leaving its own
        // threads to finish the file later; this one joins the writer thread first, so the file is
        // closed and holds every due frame when the call returns.
        if (thread == null) {
            return;
        }
        recording = false;
        try {
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        thread = null;
    }
}
