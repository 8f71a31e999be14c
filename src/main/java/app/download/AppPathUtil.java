/*
 * Static helpers that read a local file's size and split a download path into an app code and a
 * version number. The path methods all take the name after the last "/", then cut it at the "!" or
 * the extension, so paths are expected to look like "dir/code!version.apk".
 */
package app.download;

import java.io.File;

public class AppPathUtil {

    /**
     * 获取文件大小
     * 
     * @param filePath
     *            文件路径
     * @return 文件大小，单位：字节
     */
    public static long getFileSize(String filePath) {
        File file = new File(filePath);
        // A missing file reports 0, the same as an empty file.
        return file.exists() ? file.length() : 0;
    }

    /**
     * 本地路径获取code
     * 
     * @param filePath
     *            文件名
     * @return app code
     */
    public static String getCodeFromLocalPath(String filePath) {
        // With no "/" lastIndexOf gives -1, so the whole path is kept; "dl/abc.ptk" yields
        // "abc.ptk".
        String fileName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
        // 去掉4个字符的扩展名
        String code = fileName.substring(0, fileName.length() - 4);
        HallDebugLog.debug("AppUtil getCodeFromLocalPath() code:" + code);
        return code;
    }

    /**
     * 本地文件路径获取版本号(!version.apk|ptk)
     * 
     * @param filePath
     *            文件路径
     * @return app versionCode
     */
    public static int getVersionFromPath(String filePath) {
        int version = 0;
        if (filePath.endsWith(".apk")) {
            // "dl/game!12.apk" parses "12"; non-numeric text throws NumberFormatException.
            version = Integer.parseInt(filePath.substring(filePath.lastIndexOf("!") + 1, filePath.lastIndexOf(".apk")));
        } else if (filePath.endsWith(".ptk")) {
            version = Integer.parseInt(filePath.substring(filePath.lastIndexOf("!") + 1, filePath.lastIndexOf(".ptk")));
        }
        // Paths ending in neither ".apk" nor ".ptk" fall through and report version 0.
        HallDebugLog.debug("AppUtil getVersionFromPath() version:" + version);
        return version;
    }

    /**
     * 获取游戏名称
     * 
     * @param filePath
     *            文件路径
     */
    public static String getCodeFromPath(String filePath) {
        // Cuts at the first "!", so "dl/game!12.apk" gives "game"; a path with no "!" throws.
        String code = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.indexOf("!"));
        HallDebugLog.debug("AppUtil getCodeFromPath() code:" + code);
        return code;
    }

}
