/*
 * Builds the avatar address for a uid, or a bundled placeholder of that size when
 * GlobalApp.isRemoteAvatar is false.
 */
package com.alvivel.comm;

public class AvatarHelper {
    public static String getAvatarString(int uid, String size) {
        final String uidStr = String.format("%09d", uid);
        if (!GlobalApp.isRemoteAvatar)
            return "file:///android_asset/images/res/noavatar_" + size + ".png";
        // Uid 12345 pads to 000012345 and yields /000/01/23/45_avatar_big.jpg for size big.
        return ForumConfig.Stage1AvatarHost + "/" + uidStr.substring(0,3) + "/" + uidStr.substring(3,5) + "/" + uidStr.substring(5,7) + "/" + uidStr.substring(7,9) + "_avatar_" + size + ".jpg";
    }

    public static String getFaultAvatarString(String size) {
        return "file:///android_asset/images/res/noavatar_" + size + ".png";
    }

}
