package app.download;

import com.talsavia.mobile.model.ApiUrls;

public class GiftApi {
    /**
     * Evaluated once, at class initialization, not on each access.
     */
    public static String host = ApiUrls.getApiHost();
    public static String basePath = "v0.1/gift/";
}
