/*
 * Binds a list of Message records into left or right chat rows. getView picks the layout by sender
 * and decides whether to show a time header from the gap to the previous message. It then fills
 * the avatar and send state and shows the one content view that matches the type. Voice taps go to
 * playVoice, which keeps at most one message flagged as playing and redraws the list whenever that
 * flag changes.
 */
package cn.alvarel.alvarel2cv3.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import cn.alvarel.alvarel2cv3.audio.AudioManager;
import cn.alvarel.alvarel2cv3.greenDao.ormModel.Message;
import cn.alvarel.alvarel2cv3.greenDao.ormModel.Teacher;
import cn.alvarel.alvarel2cv3.response.PersonalModel;
import cn.alvarel.alvarel2cv3.utils.Utils;
import cn.alvarel.alvarel2cv3.wuxi.R;

/**
 * 私信列表: 老师的消息在左, 自己的在右; 文字(type 1)、图片(type 2)、语音(type 3).
 * 自己的消息发送中显示进度, 失败显示重发标记, 点重发标记回调 onItemClick(position).
 */
public class ChatAdapter extends BaseAdapter {

    /** 与上一条相隔超过 5 分钟才显示时间 */
    private static final long TIME_GAP = 5 * 60 * 1000L;

    private List<Message> messages;
    private Teacher teacher;
    private Context context;
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public ChatAdapter(List<Message> messages, Teacher teacher, Context context) {
        this.messages = messages;
        this.teacher = teacher;
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types keep recycling apart: a left row is never handed back for a message from
        // me, so the layout inflated at creation stays right for every later bind.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return messages.get(position).getFromMe() ? 1 : 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Message message = messages.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(message.getFromMe()
                    ? R.layout.item_chat_right : R.layout.item_chat_left, parent, false);
        }
        TextView timeText = (TextView) convertView.findViewById(R.id.chat_time);
        SimpleDraweeView avatar = (SimpleDraweeView) convertView.findViewById(R.id.chat_avatar);
        TextView contentText = (TextView) convertView.findViewById(R.id.chat_text);
        SimpleDraweeView image = (SimpleDraweeView) convertView.findViewById(R.id.chat_image);
        TextView voiceText = (TextView) convertView.findViewById(R.id.chat_voice);

        long date = parseDate(message.getDate());
        // Dates are parsed as numbers and compared with TIME_GAP in milliseconds. With the
        // previous message at 1000000 and this one at 1400000, the gap of 400000 exceeds 300000,
        // so the time shows. The first row always shows it.
        if (position == 0 || date - parseDate(messages.get(position - 1).getDate()) > TIME_GAP) {
            timeText.setVisibility(View.VISIBLE);
            timeText.setText(Utils.formatDate(String.valueOf(date), 3));
        } else {
            timeText.setVisibility(View.GONE);
        }

        if (message.getFromMe()) {
            PersonalModel.DetailsEntity me = Utils.getPersonal(context).getDetails();
            Utils.loadAvatar(context, me.getName(), String.valueOf(me.getSex()), avatar, me.getAvatar(), 1);
            ProgressBar progress = (ProgressBar) convertView.findViewById(R.id.chat_progress);
            View failed = convertView.findViewById(R.id.chat_failed);
            // Status 0 with isResend false shows progress, status 0 with isResend true shows the
            // failed mark, and any other status hides both.
            boolean sending = message.getStatus() == 0;
            progress.setVisibility(sending && !message.getIsResend() ? View.VISIBLE : View.GONE);
            failed.setVisibility(sending && message.getIsResend() ? View.VISIBLE : View.GONE);
            // Set on every bind so a recycled row reports its current position, not the one it was
            // created for.
            failed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(position);
                    }
                }
            });
        } else if (teacher != null) {
            Utils.loadAvatar(context, teacher.getName(), teacher.getSex(), avatar, teacher.getAvatar(), 1);
        }

        String type = message.getType();
        // Exactly one content view is visible for types 1 to 3; any other type hides all three.
        contentText.setVisibility("1".equals(type) ? View.VISIBLE : View.GONE);
        image.setVisibility("2".equals(type) ? View.VISIBLE : View.GONE);
        voiceText.setVisibility("3".equals(type) ? View.VISIBLE : View.GONE);
        if ("1".equals(type)) {
            contentText.setText(message.getContent());
        } else if ("2".equals(type)) {
            image.setImageURI(Uri.parse(Utils.buildImageUrl(context, message.getContent(), 0, 0, Utils.IMGTYPE.WH)));
        } else if ("3".equals(type)) {
            // The playing flag picks the label, and the voice length is passed as the format
            // argument.
            voiceText.setText(context.getString(message.getIsPlay() ? R.string.chat_voice_playing
                    : R.string.chat_voice, message.getVoice_length()));
            voiceText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playVoice(message);
                }
            });
        }
        return convertView;
    }

    /**
     * 点正在播放的语音停止, 否则播放这一条
     */
    private void playVoice(final Message message) {
        // Tapping the playing message stops the shared AudioManager and clears its flag.
        if (message.getIsPlay()) {
            AudioManager.getInstance().stop();
            message.setIsPlay(false);
            notifyDataSetChanged();
            return;
        }
        // Clearing every flag first leaves only the tapped message marked as playing.
        for (Message m : messages) {
            m.setIsPlay(false);
        }
        message.setIsPlay(true);
        notifyDataSetChanged();
        String content = message.getContent();
        // A content path starting with a slash is played as is; anything else goes through
        // Utils.ensureFullUrl first.
        AudioManager.getInstance().play(content.startsWith("/") ? content : Utils.ensureFullUrl(content),
                new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Completion clears the flag and redraws so the label returns to its idle
                        // text.
                        message.setIsPlay(false);
                        notifyDataSetChanged();
                    }
                });
    }

    private static long parseDate(String date) {
        try {
            // Any parse failure, such as null or "abc", yields 0.
            return Long.parseLong(date);
        } catch (Exception e) {
            return 0L;
        }
    }
}
