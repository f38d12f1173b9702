/** Stand-in for JPush's alias/tags callback (cn.jpush.android.api), written for this app. */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
