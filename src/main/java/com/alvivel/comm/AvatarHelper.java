package com.alvivel.comm;

public class AvatarHelper {
    public static String getAvatarString(int uid, String size) {
        final String uidStr = String.format("%06d", uid);
        if (!GlobalApp.isRemoteAvatar)
            return "file:///android_asset/images/res/noavatar_" + size + ".png";
        return ForumConfig.Stage1AvatarHost + ForumConfig.Stage1AvatarUrl + uidStr.substring(0,2) + "/" + uidStr.substring(2,4) + "/" + uidStr.substring(4,6) + "_avatar_" + size + ".jpg";
    }

    public static String getFaultAvatarString(String size) {
        return "file:///android_asset/images/res/noavatar_" + size + ".png";
    }

}
