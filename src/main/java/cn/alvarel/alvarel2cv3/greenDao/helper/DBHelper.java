package cn.alvarel.alvarel2cv3.greenDao.helper;

import android.content.Context;

import java.util.Collections;
import java.util.List;

import cn.alvarel.alvarel2cv3.greenDao.DaoMaster;
import cn.alvarel.alvarel2cv3.greenDao.DaoSession;
import cn.alvarel.alvarel2cv3.greenDao.MessageDao;
import cn.alvarel.alvarel2cv3.greenDao.TeacherDao;
import cn.alvarel.alvarel2cv3.greenDao.UnreadDao;
import cn.alvarel.alvarel2cv3.greenDao.ormModel.Message;
import cn.alvarel.alvarel2cv3.greenDao.ormModel.Teacher;
import cn.alvarel.alvarel2cv3.greenDao.ormModel.Unread;
import cn.alvarel.alvarel2cv3.greenDao.update.SQLiteUpdateHelper;
import cn.alvarel.alvarel2cv3.response.PersonalModel;
import cn.alvarel.alvarel2cv3.utils.Utils;

/**
 * 私信本地数据库（老师、消息、未读数），每个用户一个库
 */
public class DBHelper {

    /** 本地历史消息每页条数 */
    private static final int PAGE_SIZE = 10;

    private static DBHelper instance;

    private String dbName;
    private SQLiteUpdateHelper updateHelper;
    private TeacherDao teacherDao;
    private MessageDao messageDao;
    private UnreadDao unreadDao;

    private DBHelper(Context context, String dbName) {
        this.dbName = dbName;
        updateHelper = new SQLiteUpdateHelper(context, dbName, null);
        DaoSession daoSession = new DaoMaster(updateHelper.getWritableDatabase()).newSession();
        teacherDao = daoSession.getTeacherDao();
        messageDao = daoSession.getMessageDao();
        unreadDao = daoSession.getUnreadDao();
    }

    /**
     * 当前用户的库，换了用户（或孩子）就打开对应的库
     */
    public static synchronized DBHelper getInstance(Context context) {
        PersonalModel personal = Utils.getPersonal(context);
        String name = "alvarel_2c" + personal.getSchool_code() + "_" + personal.getUser_id() + "_"
                + personal.getDetails().getStudent_uid();
        if (instance == null || !instance.dbName.equals(name)) {
            if (instance != null) {
                instance.updateHelper.close();
            }
            instance = new DBHelper(context.getApplicationContext(), name);
        }
        return instance;
    }

    public int getTeacherSize() {
        return (int) teacherDao.count();
    }

    public void insertTeacher2Table(List<Teacher> teachers) {
        teacherDao.insertInTx(teachers);
    }

    public List<Teacher> getAllTeachers() {
        return teacherDao.loadAll();
    }

    /**
     * 该老师的未读数
     */
    public int getUnreadNum(String sendId) {
        Unread unread = getUnread(sendId);
        return unread == null ? 0 : unread.getNum();
    }

    public Teacher getTeacherById(String teacherId) {
        return teacherDao.queryBuilder().where(TeacherDao.Properties.Userid.eq(teacherId)).limit(1).unique();
    }

    /**
     * 是否有老师的未读数大于0（私信角标）
     */
    public boolean isHaveUnreadNum() {
        return unreadDao.queryBuilder().where(UnreadDao.Properties.Num.gt(0)).count() > 0;
    }

    public boolean isHaveMsgId(String msgId) {
        return messageDao.queryBuilder().where(MessageDao.Properties.Msgid.eq(msgId)).count() > 0;
    }

    /**
     * 该老师是否已有未读记录
     */
    public boolean isHaveSendId(String sendId) {
        return getUnread(sendId) != null;
    }

    /**
     * 保存消息；别人发来的消息计入发送者的未读数
     */
    public void insertMessage2Table(Message message) {
        messageDao.insert(message);
        if (!message.getFromMe()) {
            Unread unread = getUnread(message.getSendid());
            if (unread == null) {
                unreadDao.insert(new Unread(message.getSendid(), message.getMsgid(), 1));
            } else if (unread.getMsgid() == null || !unread.getMsgid().equals(message.getMsgid())) {
                unread.setMsgid(message.getMsgid());
                unread.setNum(unread.getNum() + 1);
                unreadDao.update(unread);
            }
        }
    }

    /**
     * 只保存消息，不计未读
     */
    public void insertMsgOnly(Message message) {
        messageDao.insert(message);
    }

    /**
     * 写入老师的未读记录（已有则覆盖其 msgid 和未读数）
     */
    public void insertUnread2Table(Unread unread) {
        Unread old = getUnread(unread.getSendid());
        if (old == null) {
            unreadDao.insert(unread);
        } else {
            old.setMsgid(unread.getMsgid());
            old.setNum(unread.getNum());
            unreadDao.update(old);
        }
    }

    public void updateMsgStatusOrResend(Message message) {
        Message old = getMessage(message.getMsgid());
        if (old != null) {
            old.setStatus(message.getStatus());
            old.setIsResend(message.getIsResend());
            messageDao.update(old);
        }
    }

    /**
     * 老师的未读数清零
     */
    public void updateUnreadNum(String sendId) {
        Unread unread = getUnread(sendId);
        if (unread != null) {
            unread.setNum(0);
            unreadDao.update(unread);
        }
    }

    /**
     * 图片或语音上传后，把消息内容换成服务器地址
     */
    public void updateImgOrAudioUrl(String msgId, String url) {
        Message message = getMessage(msgId);
        if (message != null) {
            message.setContent(url);
            messageDao.update(message);
        }
    }

    /**
     * 与该老师的第 page 页历史消息（page 0 为最新一页），按时间从旧到新
     */
    public List<Message> getHistoryMessage(String teacherId, int page) {
        List<Message> messages = messageDao.queryBuilder()
                .whereOr(MessageDao.Properties.Sendid.eq(teacherId), MessageDao.Properties.Recid.eq(teacherId))
                .orderRaw("CAST(T.\"DATE\" AS INTEGER) DESC, T.\"_id\" DESC")
                .limit(PAGE_SIZE)
                .offset(page * PAGE_SIZE)
                .list();
        Collections.reverse(messages);
        return messages;
    }

    private Unread getUnread(String sendId) {
        return unreadDao.queryBuilder().where(UnreadDao.Properties.Sendid.eq(sendId)).limit(1).unique();
    }

    public Message getMessage(String msgId) {
        return messageDao.queryBuilder().where(MessageDao.Properties.Msgid.eq(msgId)).limit(1).unique();
    }
}
