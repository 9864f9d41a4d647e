/*
 * Plays voice messages through one shared MediaPlayer. play releases any current player before it
 * creates a new one. release frees the player and clears the field, so isPlaying then returns
 * false.
 */
package cn.alvarel.alvarel2cv3.audio;

import android.media.MediaPlayer;

/**
 * 语音消息播放: 同一时间只播放一条
 */
public class AudioManager {

    private static AudioManager instance;
    private MediaPlayer player;

    public static synchronized AudioManager getInstance() {
        if (instance == null) {
            instance = new AudioManager();
        }
        return instance;
    }

    /**
     * 播放本地文件或网络地址, 正在播放的先停止; 播完或出错时回调 listener
     */
    public void play(String path, final MediaPlayer.OnCompletionListener listener) {
        release();
        player = new MediaPlayer();
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                listener.onCompletion(mp);
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error as handled, so MediaPlayer does not also call
                // onCompletion; the listener is called here once instead.
                release();
                listener.onCompletion(mp);
                return true;
            }
        });
        try {
            player.setDataSource(path);
            player.prepare();
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
            release();
            // The listener gets null here because the player is already released; listener must
            // not be null on any path.
            listener.onCompletion(null);
        }
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public void stop() {
        if (player != null) {
            player.stop();
        }
    }

    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
