package app.download;

import java.io.File;
import java.io.IOException;

public class FileUtils {

    public static boolean exists2(String path) {
        File file = new File(path);
        return file.exists();
    }

    /**
     * Creates a new file, deleting an existing one first.
     */
    public static boolean createFile(String basePath, String fileName) {
        boolean retVal = false;
        File file = new File(basePath + File.separator + fileName);
        if (file.exists())
            file.delete();

        try {
            retVal = file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return retVal;
    }

    public static void deleteFile(String str) {
        DebugLog2.debug("FileManager deleteFile path:" + str);
        File file = new File(str);
        if (file.exists()) {
            file.delete();
        }
    }

    public static String[] splitPath(String path, String token) {
        if (path.contains(token)) {
            return path.split(token);
        }
        String[] strs = { path };
        return strs;
    }
}
