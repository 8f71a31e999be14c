/*
 * Builds download directories under the application root path in a "ptgame" folder. It first makes
 * the "ptgame" folder, and only if that succeeds makes one child folder named after the given path
 * with every '/' turned into '_'. It returns the result of the second creation, or false when the
 * first one fails.
 */
package app.download;

import com.talsavia.mobile.PtApplication;

import java.io.File;

/**
 * Creates download directories under the application's "ptgame" directory.
 *
 */
public class DownloadDirCreator {
    private static final String TAG = DownloadDirCreator.class.getSimpleName();
    
    public static boolean createDownloadDir(String dbDirPath) {
        TaggedLog.log(TAG + " createDownloadDefaultDir() path:" + dbDirPath);
        boolean createResult = false;
        String rootDirPath = PtApplication.getRootPath() + File.separator + "ptgame";
        // If the parent cannot be made, the child is not tried and false is returned.
        boolean firstResult = DirUtils.createDir(rootDirPath);
        if(firstResult) {
            String newdbDirPath = recreateDbDirPath(dbDirPath);
            String finalPath = rootDirPath + File.separator + newdbDirPath;
            createResult = DirUtils.createDir(finalPath);
            TaggedLog.log(TAG + " createDownloadDefaultDir() rootDir:" + rootDirPath + " dbDir:" + finalPath);
        }
        TaggedLog.log(TAG + " createDownloadDefaultDir() path:" + dbDirPath + " end createResult:" + createResult);
        return createResult;
    }
    
    public static String recreateDbDirPath(String dbDirPath) {
        TaggedLog.log(TAG + " recreateDbDirPath() path:" + dbDirPath);
        // Flattens a nested path into one folder name, so "a/b/c" becomes "a_b_c" and sits
        // directly under ptgame.
        String newPath = dbDirPath.replace("/", "_");
        TaggedLog.log(TAG + " recreateDbDirPath() path:" + newPath + " end");
        return newPath;
    }
    

}
