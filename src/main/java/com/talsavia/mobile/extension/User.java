/*
 * Exposes account actions to Haxe and routes their outcomes back through two static SyncCallback
 * listeners: userListener for login and registration results, and thumbListener for thumbnail and
 * QR-code results. Entry points such as login, register and getQRCode store a HaxeSyncCallback and
 * post work to a static Handler. The static result methods forward to whichever listener is
 * current and drop the result when it is null. Each new listener replaces the previous one, so
 * only the latest caller receives results.
 */
package com.talsavia.mobile.extension;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import common.util.AccountHelper;
import app.download.HallDebugLog;
import common.util.TraceLog;

import com.talsavia.mobile.async.HaxeSyncCallback;
import com.talsavia.mobile.async.SyncCallback;

import org.haxe.nme.HaxeObject;

public class User extends BaseExtension {

    static final String TAG = User.class.getSimpleName();
    /**
     * Replaced by login, by register on success, and by isLogin when given a non-null callback;
     * read by resultSuccess, resultFailure and setPre.
     */
    static SyncCallback userListener = null;
    /**
     * Set only inside the runnable that getQRCode posts, so thumb results that arrive before that
     * runnable runs go to the previous listener, or are dropped if there is none.
     */
    static SyncCallback thumbListener = null;
    /**
     * The no-argument constructor binds it to the looper of the thread that loads the class;
     * posted account work runs on that looper.
     */
    private static UserHandler handler = new UserHandler();
    private static int pendingCount = 0;

    /**
     * The listener is replaced right away, on the calling thread, before the login is queued on
     * the handler's thread.
     */
    public static void login(final String userName, final String password,
                      final HaxeObject callback) {

        HallDebugLog.debug(TAG, " login" + " userName:" + userName);
        TraceLog.write(TAG + " login()" + " userName:" + userName);
        userListener = new HaxeSyncCallback(callback);
        handler.post(new Runnable() {
            public void run() {
                loginAccount(userName, password);
            }
        });


    }

    /**
     * The callback handed to AccountHelper does nothing with info, so this method reports no
     * outcome itself.
     */
    static void loginAccount(final String userName, final String password) {

        AccountHelper.login(userName, password, new Account.Callbak() {
            @Override
            public void onResult(String info) {
            }
        });

    }

    /**
     * Returns the stored user_name preference when AccountHelper reports a login, and null
     * otherwise. A null callback leaves the current userListener untouched, which is how
     * isLoginNoArgs keeps the existing listener.
     */
    public static String isLogin(final HaxeObject callback) {
        TraceLog.write(TAG + " isLogin()");
        if (null != callback) {
            userListener = new HaxeSyncCallback(callback);
        }
        if (AccountHelper.isLoggedIn()) {
            String name = AccountHelper.getPreference("user_name");
            TraceLog.write(TAG + " isLogin() userName:" + name);
            return name;
        } else {
            TraceLog.write(TAG + " isLogin() not login");
            return null;
        }
    }

    public static String isLoginNoArgs() {
        return isLogin(null);
    }

    public static void diconnect() {

    }

    /**
     * Logs in with the same credentials, reporting to callback, only when info is exactly
     * "register:success". With a null callback nothing follows, even on success.
     */
    public static void register(final String userName, final String password,
                                final HaxeObject callback) {
        HallDebugLog.debug(TAG, " register() called" + " userName:" + userName);
        TraceLog.write(TAG + " register() called"
                + " userName:" + userName);
        // Registration runs on the handler's thread. The listener is replaced only on success, so
        // a failed register leaves the previous userListener in place.
        handler.post(new Runnable() {
            public void run() {
                AccountHelper.register(userName, password, new Account.Callbak() {
                    @Override
                    public void onResult(String info) {
                        if (null != callback) {
                            if (null != info && info.equals("register:success")) {
                                userListener = new HaxeSyncCallback(callback);
                                loginAccount(userName, password);
                            }
                        }
                    }
                });
            }
        });
    }

    public static void logOut(final HaxeObject callback) {
        handler.post(new Runnable() {
            public void run() {
                AccountHelper.logout(mainContext, new Account.Callbak() {
                    @Override
                    public void onResult(String info) {
                    }
                });
            }
        });

    }

    /**
     * Only replaces thumbListener, and does so on the handler's thread rather than before
     * returning.
     */
    public static void getQRCode(String path, final HaxeObject callback) {
        handler.post(new Runnable() {
            public void run() {
                HallDebugLog.debug(TAG, " user getQRCode()");
                thumbListener = new HaxeSyncCallback(callback);
            }
        });
    }

    /**
     * Reads the user_token preference directly, without checking login state.
     */
    public static String getUserToken() {
        return AccountHelper.getPreference("user_token");
    }

    /**
     * Registers on a new thread. A result containing "fail" reports failure through userListener,
     * with the user name as path and code 1; with no userListener yet it is dropped.
     */
    public static void setPre(final String userName, final String userToken) {
        HallDebugLog.debug(TAG, " setPre" + " key:" + userName);
        TraceLog.write(TAG + " setPre"
                + " key:" + userName);
        // Unlike register, this runs on a new thread instead of the handler's thread.
        new Thread(new Runnable() {
            public void run() {
                AccountHelper.register(userName, userToken, new Account.Callbak() {

                    @Override
                    public void onResult(String result) {
                        if (result != null) {
                            if (result.contains("fail") && userListener != null) {
                                userListener.notifyFailureWithInfo("", userName, 1);
                            }
                        }
                    }
                });

            }
        }).start();
    }

    /**
     * Registers on the caller's thread. Any result containing success triggers loginAccount,
     * whereas register needs the exact string register:success. userListener is left as it is.
     */
    public static void accountRegister(final String userName, final String password) {

        AccountHelper.register(userName, password, new Account.Callbak() {

            @Override
            public void onResult(String result) {
                Log.d(TAG, "onScanPicResult result:" + result);
                if (result != null) {
                    if (result.contains("success")) {
                        loginAccount(userName, password);
                    }
                }

            }
        });

    }

    /**
     * Maps code 0 to a failure and code 1 to a success on thumbListener, passing path as the first
     * argument and an empty second argument. Any other code, or a null listener, is ignored. For
     * example, callBackHaxe("q.png", 1) calls notifySuccessWithInfo("q.png", "", 1).
     */
    public static void callBackHaxe(String path, int code) {
        if (thumbListener != null)
            switch (code) {
                case 0:
                    thumbListener.notifyFailureWithInfo(path, "", 0);
                    break;
                case 1:
                    thumbListener.notifySuccessWithInfo(path, "", 1);
                    break;
            }

    }

    /**
     * Dropped when no thumb listener has been set.
     */
    public static void thumbFailure(int code) {
        if (thumbListener != null) {
            thumbListener.notifyFailure(code);
        }
    }

    /**
     * Forwards the path to thumbListener; nothing happens when the listener is null.
     */
    public static void thumbSuccess(String path) {

        HallDebugLog.debug(TAG, TAG + " user thumbSuccess()" + " path:" + path + "...thumb_listener:" + thumbListener);
        if (thumbListener != null) {
            thumbListener.notifySuccess(path);
        }
    }


    /**
     * Passes all three values unchanged to userListener, in the same order.
     */
    public static void resultFailure(String err, String path, int code) {
        if (userListener != null) {
            userListener.notifyFailureWithInfo(err, path, code);
        }

    }

    /**
     * Forwards the success to userListener, or drops it when no listener is set.
     */
    public static void resultSuccess(String msg, String path, int code) {
        TraceLog.write(TAG + " call resultSucess"
                + " username:" + path + " ,user_listener:" + userListener);
        if (userListener != null) {
            userListener.notifySuccessWithInfo(msg, path, code);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HallDebugLog.debug(TAG, " user onCreate()");
    }

    /**
     * Adds nothing to Handler; it is used only to post runnables.
     */
    private static class UserHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }

}
