/*
 * Builds OkHttpRequest builders for the app's server calls. Most factories go through
 * schoolRequest, which joins the configured base URL with the path, sets GET or POST, and adds the
 * school headers from the cached relation. Those factories differ only in the method type they
 * pass. newMessageRequest targets the IM server and carries no school headers, and createUpload
 * takes a full URL with no type or headers set. The token and code getters read the same cached
 * relation and login user.
 */
package cn.alvarel.alvarel2cv3.utils;

import android.content.Context;
import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.OkHttpTask;

import cn.alvarel.alvarel2cv3.response.RelationModel;
import cn.alvarel.alvarel2cv3.wuxi.R;

/**
 * Request factories. The second argument only names a mock project; every request goes to the
 * API base URL (the setting "api_base_url", by default R.string.api_base_url) plus the path.
 * School-scoped requests carry the school token and code while a relation is cached; a header the
 * caller adds replaces them.
 */
public class HttpRequest {

    public static final String SETTINGS = "settings";
    public static final String KEY_API_BASE_URL = "api_base_url";

    /**
     * The preference is read on every call, so a changed setting applies to the next request
     * built; the string resource is only used when the key is absent.
     */
    public static String getApiBaseUrl(Context context) {
        return context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE)
                .getString(KEY_API_BASE_URL, context.getString(R.string.api_base_url));
    }

    private static OkHttpRequest.Builder schoolRequest(Context context, String path, int type) {
        OkHttpRequest.Builder builder = new OkHttpRequest.Builder()
                .url(getApiBaseUrl(context) + path)
                .setType(type);
        RelationModel.ListEntity relation = Utils.getRelation(context);
        // With no cached relation, the request goes out without these two headers.
        if (relation != null) {
            builder.addHeader("k12token", relation.getSchool_token())
                    .addHeader("k12code", relation.getSchool_code());
        }
        return builder;
    }

    /**
     * get, schoolGet and newRequest all build the same school-scoped GET; post, schoolPost and
     * create all build the same POST.
     */
    public static OkHttpRequest.Builder get(Context context, String mock, String path) {
        return schoolRequest(context, path, OkHttpTask.TYPE_GET);
    }

    public static OkHttpRequest.Builder post(Context context, String mock, String path) {
        return schoolRequest(context, path, OkHttpTask.TYPE_POST);
    }

    public static OkHttpRequest.Builder schoolGet(Context context, String mock, String path) {
        return schoolRequest(context, path, OkHttpTask.TYPE_GET);
    }

    public static OkHttpRequest.Builder schoolPost(Context context, String mock, String path) {
        return schoolRequest(context, path, OkHttpTask.TYPE_POST);
    }

    public static OkHttpRequest.Builder create(Context context, String mock, String path) {
        return schoolRequest(context, path, OkHttpTask.TYPE_POST);
    }

    public static OkHttpRequest.Builder newRequest(Context context, String mock, String path) {
        return schoolRequest(context, path, OkHttpTask.TYPE_GET);
    }

    /**
     * Delegates to newRequest, so this is also a school-scoped GET.
     */
    public static OkHttpRequest.Builder buildRequest(Context context, String mock, String path) {
        return newRequest(context, mock, path);
    }

    /** A request to the IM server's HTTP side. */
    public static OkHttpRequest.Builder newMessageRequest(Context context, String mock, String path) {
        // The base is Utils.getImServerUrl instead of the API base URL, and the method is always
        // POST.
        return new OkHttpRequest.Builder()
                .url(Utils.getImServerUrl(context) + path)
                .setType(OkHttpTask.TYPE_POST);
    }

    /**
     * Only the URL is set here; no type is set and no headers are added.
     */
    public static OkHttpRequest.Builder createUpload(Context context, String url) {
        return new OkHttpRequest.Builder().url(url);
    }

    public static OkHttpRequest.Builder uploader(Context context, String url) {
        return createUpload(context, url);
    }

    public static String getCloudToken(Context context) {
        // Returns the logged-in user's token, not the school token.
        return Utils.getLoginUser(context).getToken();
    }

    public static String getSchoolToken(Context context) {
        // Needs a cached relation: this calls getSchool_token on the relation without the null
        // check that schoolRequest makes.
        return Utils.getRelation(context).getSchool_token();
    }

    public static String getToken(Context context) {
        // Returns the same value as getSchoolToken.
        return getSchoolToken(context);
    }

    public static String getCode(Context context) {
        return Utils.getRelation(context).getSchool_code();
    }
}
