/*
 * Creates a single directory level and sets its permissions, reporting through DirLog.
 */
package app.download;

import java.io.File;

public class DirUtils {

    private static String TAG = DirUtils.class.getSimpleName();

    public static boolean createDir(String filePath) {
        DirLog.taggedLog(TAG + " createDir() filePath:" + filePath);
        File file = new File(filePath);
        boolean createResult = false;
        // An existing directory counts as success. mkdir makes no parents, so a missing parent or
        // a plain file at the path gives false.
        if (file.exists() && file.isDirectory()) {
            createResult = true;
            DirLog.taggedLog(TAG + " createDir() filePath:" + filePath + " is already exist");
        } else {
            createResult = file.mkdir();
            DirLog.taggedLog(TAG + " createDir() filePath:" + filePath + " is not exist createResult:" + createResult);
        }
        // Permissions are applied even when creation failed.
        file.setExecutable(true, false);
        file.setReadable(true, false);
        // readable by all (the installer reads from here), writable by the owner alone
        file.setWritable(false, false);
        // Must follow the all-users clear, otherwise the owner's write bit would be removed too.
        file.setWritable(true, true);

        return createResult;
    }
}
