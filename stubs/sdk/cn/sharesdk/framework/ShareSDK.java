// Stand-in for ShareSDK (cn.sharesdk.framework.ShareSDK), a plain sign-in stand-in: initSDK makes the QQ and
// Sina Weibo platforms; the user each one reports is set by a test (setPlatformUser) or the start command
// (-Dsharesdk.QQ=id,name,icon,gender, likewise sharesdk.SinaWeibo).
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

public class ShareSDK {

    private static final Map<String, Platform> platforms = new HashMap<String, Platform>();
    private static final Map<String, String[]> users = new HashMap<String, String[]>();

    public static synchronized void initSDK(Context context) {
        if (platforms.isEmpty()) {
            platforms.put(SinaWeibo.NAME, new SinaWeibo());
            platforms.put(QQ.NAME, new QQ());
        }
    }

    public static synchronized Platform getPlatform(String name) {
        return platforms.get(name);
    }

    /** Sets the user that platformName reports (gender "m" or "f"); a null userId clears it. */
    public static synchronized void setPlatformUser(String platformName, String userId, String userName,
            String userIcon, String userGender) {
        if (userId == null) {
            users.remove(platformName);
        } else {
            users.put(platformName, new String[] { userId, userName, userIcon, userGender });
        }
    }

    /** The user set for the platform, else the start command's -Dsharesdk.<name>=id,name,icon,gender (e.g. sharesdk.QQ). */
    static synchronized String[] platformUser(String platformName) {
        String set = System.getProperty("sharesdk." + platformName);
        return users.containsKey(platformName) || set == null ? users.get(platformName) : set.split(",", 4);
    }
}
