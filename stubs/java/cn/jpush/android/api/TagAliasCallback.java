// Stand-in for the JPush SDK: answer to an alias or tag call (0 = done).
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	void gotResult(int responseCode, String alias, Set<String> tags);
}
