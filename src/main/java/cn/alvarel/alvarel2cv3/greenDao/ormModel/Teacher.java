package cn.alvarel.alvarel2cv3.greenDao.ormModel;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * 私信老师，表 TEACHER
 */
@Entity
public class Teacher {

    @Id(autoincrement = true)
    private Long id;
    private String userid;
    private String name;
    private String avatar;
    private String sex;
    private String identity;

    public Teacher(Long id, String userid, String name, String avatar, String sex,
            String identity) {
        this.id = id;
        this.userid = userid;
        this.name = name;
        this.avatar = avatar;
        this.sex = sex;
        this.identity = identity;
    }

    public Teacher() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserid() {
        return this.userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return this.avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getSex() {
        return this.sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getIdentity() {
        return this.identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }
}
