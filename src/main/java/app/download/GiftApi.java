package app.download;

import com.talsavia.mobile.model.ApiUrls;

public class GiftApi {
    /**
     * Read on each request, so the gift URLs follow ApiUrls.apiHost when TokenHandler moves it.
     */
    public static String getHost() {
        return ApiUrls.getApiHost();
    }
    public static String basePath = "v0.1/gift/";
}
