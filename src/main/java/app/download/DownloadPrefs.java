/*
 * Keeps the current download directory in the "download_preference" SharedPreferences file.
 * initPreferences sets it up in two steps. First, initPreferenceFile stores the context and writes
 * defaults on the first run. Then resolveDownloadPath checks the stored paths against the storage
 * paths present now and writes back a usable current path. Every method goes through the static
 * appContext, and setStringPreference uses it without filling it in first, so one of the other
 * methods has to run before it.
 */
package app.download;

import android.content.Context;
import android.content.SharedPreferences;

import com.talsavia.mobile.PtApplication;

import java.util.ArrayList;

/**
 * 对应的父路径变化, preference所存储的下载路径依然正确
 *
 */
public class DownloadPrefs {

    private static final String TAG = DownloadPrefs.class.getSimpleName();
    /** "current_download_path" key name. */
    public static final String PREF_CURRENT_DOWNLOAD_PATH = "current_download_path";
    /** "last_modify_download_path" key name. */
    public static final String PREF_LAST_MODIFY_DOWNLOAD_PATH = "last_modify_download_path";
    /**  "first".*/
    public static final String PREF_FIRST_RUN = "first";
    /** "download_preference". */
    public static final String PREFS_NAME = "download_preference";
    
    /**
     * Set by initPreferenceFile, or filled in from the application context by getPreference and
     * setBooleanPreference when it is null. setStringPreference reads it as it is.
     */
    private static Context appContext;
    

    public static String getPreference(String name, String key) {
        if (null == (appContext)) {
            appContext = (PtApplication.getAppContext());
        }
        SharedPreferences sharedPreference = appContext.getSharedPreferences(name,
                Context.MODE_PRIVATE);     
        // Returns null when the key has never been written.
        return sharedPreference.getString(key, null);
    }
    
    public static void initPreferences(Context context) {
    	
    	TaggedLog.log(TAG + " initSharedPreference()");

    	// Has to run before resolveDownloadPath: it sets appContext and makes sure a current path
    	// has been stored.
    	initPreferenceFile(PREFS_NAME, context);
    	
    	// The storage roots available now; a stored path counts only if it is an exact entry of
    	// this list.
    	ArrayList<String> paths = StorageList.getStoragePath(context);
    	resolveDownloadPath(PREFS_NAME, paths);
    }

    public static void initPreferenceFile(String name, Context context) {
        TaggedLog.log(TAG + " initSharedPreference name:" + name);
        appContext = context;
        SharedPreferences sharedPreference = appContext.getSharedPreferences(name,
                Context.MODE_PRIVATE);
        // is first run
        boolean isFirst = sharedPreference.getBoolean(PREF_FIRST_RUN, true);
        TaggedLog.log(TAG + " syncSharedPreference name " + " first:" + isFirst);
        // The first-run flag is cleared at once, so the defaults below are written only once per
        // preference file.
        if (isFirst) {
            // set isFirst to false
            setBooleanPreference(name, PREF_FIRST_RUN, false);
            // set current_download_path storage path
            boolean canWrite = FileUtils.canWriteFile(CommonStorageManager.getSdcardPath());
            // The sdcard path is used only when it is both mounted and writable; otherwise the
            // parent of the app's files directory is used.
            if (CommonStorageManager.isExternalStorageMounted() && canWrite) {
                setStringPreference(name, PREF_CURRENT_DOWNLOAD_PATH, CommonStorageManager.getSdcardPath());
            } else {
                setStringPreference(name, PREF_CURRENT_DOWNLOAD_PATH, appContext.getFilesDir().getParent());
            }
            // set modifyPath as null
            setStringPreference(name, PREF_LAST_MODIFY_DOWNLOAD_PATH, null);
        }
        TaggedLog.log(TAG + " sharepreferece is first:" + isFirst);
        TaggedLog.log(TAG + " initSharedPreference end:");
    }
    
    /**
     * 设置boolean类型的preference
     * @param name
     * @param key
     * @param value
     */
    public static void setBooleanPreference(String name, String key, Boolean value) {
        if (null == (appContext)) {
            appContext = (PtApplication.getAppContext());
        }
        SharedPreferences sharedPreference = appContext.getSharedPreferences(name,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreference.edit();
        editor.putBoolean(key, value);
        // commit writes synchronously, and its boolean result is ignored.
        editor.commit();
    } 
    
    /**
     * 设置string类型的preference
     * @param name
     * @param key
     * @param value
     */
    public static void setStringPreference(String name, String key, String value) {
        // Needs appContext to be set already, because, unlike the setters above, it has no
        // fallback here.
        SharedPreferences sharedPreference = appContext.getSharedPreferences(name,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreference.edit(); 
        editor.putString(key, value);
        editor.commit();
    }



    /**
     * first launch: current_download_path
     * not first:
     * 1. check modifyDownloadPath
     * if modifyDownloadPath stroage is available, current_download_path = modifyDownloadPath
     * else setSharedPreference current_download_path defaultPath
     * 2. if OUT, check current_download_path
     * if current_download_path is available, then use current_download_path
     * else current_download_path = defaultPath 
     * 3. set modifyDirectory as null.
     * @param name
     * @param currentStorage 
     */
    public static void resolveDownloadPath(String name, ArrayList<String> currentStorage) {
        TaggedLog.log(TAG + " syncSharedPreference name:" + name);
        // This is the user's pending choice; it is cleared at the end of the method, so it takes
        // effect only once.
        String lastModifyPath = getPreference(name, PREF_LAST_MODIFY_DOWNLOAD_PATH);
        String currentDownloadPath = getPreference(name, PREF_CURRENT_DOWNLOAD_PATH);
        String sdcardPath = CommonStorageManager.getSdcardPath();
        // Writability is checked only for the sdcard path; any other candidate found in the
        // storage list is accepted without a check.
        boolean canWrite = FileUtils.canWriteFile(sdcardPath);
        TaggedLog.log(TAG + " syncSharedPreference name " + " last_modify_path:" + lastModifyPath 
                + "   current_download_path" + currentDownloadPath + "  canWrite;" + canWrite);
        // The order of preference is: the pending choice, then the current path, then the sdcard,
        // then internal storage. A candidate is used only if it is in currentStorage, and one
        // equal to the sdcard path also needs canWrite. For example, with no pending choice and a
        // current path of "/mnt/usb" in the list, "/mnt/usb" is kept.
        if(lastModifyPath == null) {
            if(currentStorage.contains(currentDownloadPath)) {
                // 尝试从内部储存和外部存储的取可写入空间
                if(currentDownloadPath.equals(sdcardPath)) {
                    if(canWrite) {
                        setStringPreference(name, 
                                PREF_CURRENT_DOWNLOAD_PATH, sdcardPath);
                    } else {
                        setStringPreference(name, 
                                PREF_CURRENT_DOWNLOAD_PATH, appContext.getFilesDir().getParent());
                    }
                } else {
                    setStringPreference(name, PREF_CURRENT_DOWNLOAD_PATH, currentDownloadPath);  
                }
            } else if(currentStorage.contains(sdcardPath)){
                if(canWrite) {
                    setStringPreference(name, 
                            PREF_CURRENT_DOWNLOAD_PATH, sdcardPath);
                } else {
                    setStringPreference(name, 
                            PREF_CURRENT_DOWNLOAD_PATH, appContext.getFilesDir().getParent());
                }
            } else {
                // This is the last resort and needs no storage check: the parent of the app's
                // files directory.
                setStringPreference(name, PREF_CURRENT_DOWNLOAD_PATH, appContext.getFilesDir().getParent());
            }
        } else {
            // The pending choice wins only if its storage is still present; if not, the code falls
            // through to the same chain as the branch above.
            if(currentStorage.contains(lastModifyPath)) {
                if(lastModifyPath.equals(sdcardPath)) {
                    if(canWrite) {
                        setStringPreference(name, 
                                PREF_CURRENT_DOWNLOAD_PATH, sdcardPath);
                    } else {
                        setStringPreference(name, 
                                PREF_CURRENT_DOWNLOAD_PATH, appContext.getFilesDir().getParent());
                    }
                } else {
                    setStringPreference(name, PREF_CURRENT_DOWNLOAD_PATH, lastModifyPath);
                }
            } else if(currentStorage.contains(currentDownloadPath)) {
                if(currentDownloadPath.equals(sdcardPath)) {
                    if(canWrite) {
                        setStringPreference(name, 
                                PREF_CURRENT_DOWNLOAD_PATH, sdcardPath);
                    } else {
                        setStringPreference(name, 
                                PREF_CURRENT_DOWNLOAD_PATH, appContext.getFilesDir().getParent());
                    }
                } else {
                    setStringPreference(name, PREF_CURRENT_DOWNLOAD_PATH, currentDownloadPath);  
                }
            } else if(currentStorage.contains(sdcardPath)){
                if(canWrite) {
                    setStringPreference(name, 
                            PREF_CURRENT_DOWNLOAD_PATH, sdcardPath);
                } else {
                    setStringPreference(name, 
                            PREF_CURRENT_DOWNLOAD_PATH, appContext.getFilesDir().getParent());
                }
            } else {
                setStringPreference(name, PREF_CURRENT_DOWNLOAD_PATH, appContext.getFilesDir().getParent());
            }
        }
        // Clears the pending choice on every path, so the next call takes the lastModifyPath ==
        // null branch.
        setStringPreference(name, PREF_LAST_MODIFY_DOWNLOAD_PATH, null);  
        TaggedLog.log(TAG + " syncSharedPreference name:" + name + " end");
    }
    

    /**
     * 读取当前的download path
     */
    public static String getDownloadPath() {

        // This is null if initPreferences has never run for this preference file.
        return getPreference(PREFS_NAME, PREF_CURRENT_DOWNLOAD_PATH);
    }


}
