/*
 * Binds SocketContactActivity's views and click handling. onCreate makes this instance's notifier
 * current just long enough to register with it during the parent's onCreate, then sets the layout,
 * whose notification calls onViewChanged. That method assigns the refresh layout, chat list,
 * input, send and media buttons, and voice-recording views to the parent's fields. It sends clicks
 * on four of them to onChatButtonClick and ends with initViews. No extras are read.
 */
package cn.alvarel.alvarel2cv3.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2cv3.widget.IconTextView;
import cn.alvarel.alvarel2cv3.wuxi.R;

import com.cjj.MaterialRefreshLayout;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass AndroidAnnotations uses for SocketContactActivity. It binds the views, wires the four
 * chat buttons to onChatButtonClick and calls initViews.
 */
public final class SocketContactActivity_ extends SocketContactActivity implements HasViews, OnViewChangedListener {
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Registering here, while the swap is in effect, ties this activity to
        // onViewChangedNotifier_, the notifier that setContentView later fires.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_socket_contact);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // All three overloads notify, so any content change rebinds every field and repeats
        // initViews.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        refreshLayout = (MaterialRefreshLayout) hasViews.findViewById(R.id.im_refresh);
        chatListView = (ListView) hasViews.findViewById(R.id.lvChatMsg);
        audioButton = (IconTextView) hasViews.findViewById(R.id.imAudio);
        imageButton = (IconTextView) hasViews.findViewById(R.id.imImage);
        sendButton = (TextView) hasViews.findViewById(R.id.chat_send_btn);
        inputEdit = (EditText) hasViews.findViewById(R.id.imChatInput);
        hideVoiceButton = (ImageButton) hasViews.findViewById(R.id.btnHideVoice);
        voiceLayout = (RelativeLayout) hasViews.findViewById(R.id.im_voice);
        voiceButton = (ImageButton) hasViews.findViewById(R.id.voice_btn);
        voiceMsgText = (TextView) hasViews.findViewById(R.id.voice_msg);
        voiceTimeText = (TextView) hasViews.findViewById(R.id.voice_time);
        rootLayout = (RelativeLayout) hasViews.findViewById(R.id.rootView);
        bottomLayout = (LinearLayout) hasViews.findViewById(R.id.im_bottom);
        // One shared listener forwards the clicked view itself, so onChatButtonClick receives the
        // button that was tapped.
        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SocketContactActivity_.this.onChatButtonClick(view);
            }
        };
        // Only audio, image, send and hide-voice get this listener here; voiceButton and the
        // layouts are bound without one.
        if (audioButton != null) {
            audioButton.setOnClickListener(onClick);
        }
        if (imageButton != null) {
            imageButton.setOnClickListener(onClick);
        }
        if (sendButton != null) {
            sendButton.setOnClickListener(onClick);
        }
        if (hideVoiceButton != null) {
            hideVoiceButton.setOnClickListener(onClick);
        }
        // Called after all fields are assigned, so initViews can use any of them.
        initViews();
    }

    /**
     * Builds the intent aimed at SocketContactActivity_, so the binding above runs when the screen
     * opens.
     */
    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

        public IntentBuilder_(Context context) {
            super(context, SocketContactActivity_.class);
        }

        /**
         * Casts context to Activity, so this builder needs an Activity context to start for a
         * result.
         */
        @Override
        public void startForResult(int requestCode) {
            ((android.app.Activity) context).startActivityForResult(intent, requestCode);
        }
    }
}
