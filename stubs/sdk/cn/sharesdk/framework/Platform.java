// Stand-in for ShareSDK (cn.sharesdk.framework.Platform), a plain sign-in stand-in: showUser reports the user set
// through ShareSDK.setPlatformUser for this platform (onComplete, action 8) and cancels when none is set.
package cn.sharesdk.framework;

import java.util.HashMap;

public abstract class Platform {

    public static final int ACTION_USER_INFOR = 8;

    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    public abstract String getName();

    public PlatformDb getDb() {
        return db;
    }

    public boolean isValid() {
        return db.userId != null;
    }

    public void removeAccount() {
        db.userId = null;
        db.userName = null;
        db.userIcon = null;
        db.userGender = null;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * The flag is ignored here, while in ShareSDK true turns off signing in through the platform's
     * own app.
     */
    public void SSOSetting(boolean disabled) {
    }

    public void showUser(String account) {
        String[] user = ShareSDK.platformUser(getName());
        if (user == null) {
            if (listener != null) {
                listener.onCancel(this, ACTION_USER_INFOR);
            }
            return;
        }
        db.userId = user[0];
        db.userName = user[1];
        db.userIcon = user[2];
        db.userGender = user[3];
        if (listener != null) {
            HashMap<String, Object> res = new HashMap<String, Object>();
            res.put("id", user[0]);
            res.put("nickname", user[1]);
            res.put("icon", user[2]);
            res.put("gender", user[3]);
            listener.onComplete(this, ACTION_USER_INFOR, res);
        }
    }
}
