package cn.alvarel.alvarel2cv3.greenDao.ormModel;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * 每个老师的未读数，表 UNREAD：sendid 老师 id，msgid 最近计入的消息，num 未读条数
 */
@Entity
public class Unread {

    @Id(autoincrement = true)
    private Long id;
    private String sendid;
    private String msgid;
    private int num;

    public Unread(String sendid, String msgid, int num) {
        this.sendid = sendid;
        this.msgid = msgid;
        this.num = num;
    }

    public Unread(Long id, String sendid, String msgid, int num) {
        this.id = id;
        this.sendid = sendid;
        this.msgid = msgid;
        this.num = num;
    }

    public Unread() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSendid() {
        return this.sendid;
    }

    public void setSendid(String sendid) {
        this.sendid = sendid;
    }

    public String getMsgid() {
        return this.msgid;
    }

    public void setMsgid(String msgid) {
        this.msgid = msgid;
    }

    public int getNum() {
        return this.num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
