// Stand-in for the JPush SDK (cn.jpush.android.api.CustomMessage): a pushed in-app message (there is no push
// server here, so none arrives).
package cn.jpush.android.api;

public class CustomMessage {
    public String messageId, title, message, extra, contentType;

    @Override
    public String toString() {
        return "CustomMessage{messageId=" + messageId + ", title=" + title + ", message=" + message + ", extra=" + extra + "}";
    }
}
