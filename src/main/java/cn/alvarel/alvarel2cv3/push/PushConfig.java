package cn.alvarel.alvarel2cv3.push;

/**
 * The push vendor's app id and key.
 */
public class PushConfig {
    private static String appId;
    private static String appKey;

    public static void init(String id, String key) {
        appId = id;
        appKey = key;
    }

    public static String getAppId() {
        return appId;
    }

    public static String getAppKey() {
        return appKey;
    }
}
