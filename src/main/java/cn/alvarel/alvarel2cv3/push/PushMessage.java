package cn.alvarel.alvarel2cv3.push;

/**
 * One push: its title and its content (the app's JSON).
 */
public class PushMessage {
    private String title;
    private String content;

    public PushMessage(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
