/*
 * getService returns the BarragePrefs instance for the context. get reads one key from the "user"
 * preferences through the context given to the latest getInstance call.
 */
package app.download;

import android.content.Context;

/**
 * Hands out the gift service and reads the user store, the "user" preferences that UserPrefs and
 * AccountHelper use too ("user_name", "user_token").
 */
public class ServiceFactory {
    private static ServiceFactory instance = new ServiceFactory();
    private Context context;

    public static ServerGiftService getService(Context ctx) {
        return BarragePrefs.getInstance(ctx);
    }

    public static ServiceFactory getInstance(Context ctx) {
        // Each getInstance call replaces the shared context, so get needs at least one getInstance
        // call before it.
        instance.context = ctx;
        return instance;
    }

    public String get(String key) {
        return context.getSharedPreferences("user", Context.MODE_PRIVATE).getString(key, null);
    }
}
