/*
 * Holds one shared instance and the most recent Context passed to getInstance, which
 * getGiftService hands to ServiceFactory.
 */
package app.download;

import android.content.Context;

public class GiftServiceHolder {

    private static GiftServiceHolder instance  = new GiftServiceHolder();
    private static Context context              = null;


    private GiftServiceHolder(){}

    /**
     *  get giftservices holder
     */
    public static GiftServiceHolder getInstance(Context ctx){
        init(ctx);
        return instance;
    }


    private static void init(Context ctx){
        // Every call replaces the stored context, so service lookups use the context of the last
        // caller.
        context = ctx;
        if(instance == null){
            instance = new GiftServiceHolder();
        }
    }

    /**
     * 拿到ServerGiftService实例
     */
    public ServerGiftService getGiftService(){
        return ServiceFactory.getService(context);

    }

}
