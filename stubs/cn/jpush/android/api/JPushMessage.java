// Stand-in for the JPush SDK (cn.jpush.android.api.JPushMessage): the result of a tag, alias or mobile-number operation.
package cn.jpush.android.api;

import java.util.Set;

public class JPushMessage {
    public int sequence, errorCode;
    public String alias, checkTag, mobileNumber;
    public Set<String> tags;
    public boolean tagCheckStateResult;

    @Override
    public String toString() {
        return "JPushMessage{sequence=" + sequence + ", errorCode=" + errorCode + ", alias=" + alias + ", tags=" + tags
                + ", checkTag=" + checkTag + ", mobileNumber=" + mobileNumber + "}";
    }
}
