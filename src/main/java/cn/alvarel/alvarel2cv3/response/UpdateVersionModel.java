/*
 * Holds a version-check reply: whether the installed build is the latest, a download url, whether
 * the update is mandatory, and the version string. The two flags are kept as ints as sent, not
 * booleans. A field missing from the reply stays 0.
 */
package cn.alvarel.alvarel2cv3.response;

import com.google.gson.annotations.Expose;

/**
 * 功能:版本更新信息
 */
public class UpdateVersionModel {

    @Expose
    private int is_latest;
    @Expose
    private String url;
    @Expose
    private int mandatory_update;
    @Expose
    private String version;

    public int getIs_latest() {
        return is_latest;
    }

    public void setIs_latest(int is_latest) {
        this.is_latest = is_latest;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getMandatory_update() {
        return mandatory_update;
    }

    public void setMandatory_update(int mandatory_update) {
        this.mandatory_update = mandatory_update;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
