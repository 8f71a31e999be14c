/*
 * Small static helpers for file existence, creation, deletion, path splitting, write probing, size
 * and whole-file reading; failures return false, null or a single-element result rather than
 * throwing.
 */
package app.download;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.regex.Pattern;

public class FileUtils {

    public static boolean exists(String path) {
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
            // Returns false if the file could not be created or an IOException occurred.
            retVal = file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return retVal;
    }

    public static void deleteFile(String path) {
        HallDebugLog.debug("FileManager deleteFile path:" + path);
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    public static String[] splitPath(String path, String token) {
        if (path.contains(token)) {
            // Pattern.quote makes the token literal: "a.b" split on "." gives {"a","b"}, while an
            // unquoted "." regex would match every character.
            return path.split(Pattern.quote(token));
        }
        // Without the token, the whole path is the only element.
        String[] strs = { path };
        return strs;
    }

    /**
     * A write probe: true when a file can be created and removed in the directory.
     */
    public static boolean canWriteFile(String dir) {
        if (dir == null)
            return false;
        try {
            File probe = File.createTempFile("probe", null, new File(dir));
            return probe.delete();
        } catch (IOException e) {
            // Covers a missing directory too, since createTempFile then fails.
            return false;
        }
    }

    public static long getFileLength(String path) {
        return AppPathUtil.getFileSize(path);
    }

    /**
     * The whole text of the file, or null when it cannot be read.
     */
    public static String readFile(String path) {
        File file = new File(path);
        // The buffer is sized once from the length at open time; bytes added later are not read.
        byte[] bytes = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int n = 0;
            // read may return fewer bytes than asked, so the loop continues until the buffer is
            // full or end of file. A file that shrank yields only the n bytes actually read.
            while (n < bytes.length) {
                int r = in.read(bytes, n, bytes.length - n);
                if (r < 0)
                    break;
                n += r;
            }
            return new String(bytes, 0, n, "UTF-8");
        } catch (IOException e) {
            // Also reached for a missing file, since FileNotFoundException is an IOException.
            return null;
        }
    }
}
