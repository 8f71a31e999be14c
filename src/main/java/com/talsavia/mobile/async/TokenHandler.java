/*
 * Handles the token request. On success it creates the image directories and stores the token
 * globally and in a file under ImageService.basePath, then applies the server-given domain and
 * activation time. On failure it retries once against ApiUrls.legacyHost. If that host fails too,
 * an HTTP error is reported as step 20, and a missing response starts a reachability probe handled
 * by ConnectivityProbeHandler.
 */
package com.talsavia.mobile.async;

import android.content.Context;
import android.util.Log;

import app.download.DateFormatter;
import app.download.HallDebugLog;
import app.download.ResourcePaths;
import app.download.StatReporter;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.talsavia.mobile.model.ApiUrls;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.http.Header;
import org.json.JSONObject;

class TokenHandler extends AsyncHttpResponseHandler {
    final ImageService service;

    TokenHandler(ImageService service) {
        this.service = service;
    }

    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        HallDebugLog.info("SyncResource", "AppModel.HOST; " + ApiUrls.apiHost);
        HallDebugLog.info("SyncResource", "TokenError statusCode " + statusCode);
        error.printStackTrace();
        service.currentPath = "active/";
        // apiHost is switched to legacyHost before the retry, so a failed retry takes this branch
        // and the fallback happens only once.
        if(ApiUrls.apiHost.equals(ApiUrls.legacyHost)) {
            HallDebugLog.info("SyncResource", "AppModel.HOST.equals(AppModel.BACKUPHOST) " + ApiUrls.apiHost);
            if(statusCode != 0) {
                this.service.reportStep(20, 2, statusCode);
                this.service.handler.sendEmptyMessage(100);
            } else {
                // Status 0 means no response. A GET with a 5-second timeout goes to the pt.server
                // system property, or to the default address when it is unset.
                AsyncHttpClient client = new AsyncHttpClient();
                client.setTimeout(5000);
                client.get(System.getProperty("pt.server", "https://www.baidu.com"), new ConnectivityProbeHandler(this));
            }
        } else {
            HallDebugLog.info("SyncResource", "Retry " + ApiUrls.apiHost);
            ApiUrls.apiHost = ApiUrls.legacyHost;
            this.service.retryToken();
        }
    }

    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        try {
            HallDebugLog.info("SyncResource", "asyncToken onSuccess");
            if(statusCode == 200) {
                HallDebugLog.info("SyncResource", "onSuccess asyncToken TimerMillis = "+(System.currentTimeMillis() - this.service.startTime) / this.service.timeDivisor);
                this.service.setProgress(1, 10);
                this.service.prepareDirs();
                // Each listed directory under basePath is created if absent before the token is
                // handled.
                String[] dirs = new String[]{ResourcePaths.thumbsDir, ResourcePaths.iconDir, ResourcePaths.coverDir, ResourcePaths.posterDir, ResourcePaths.adDir};

                String token;
                for(int index = 0; index < dirs.length; ++index) {
                    Log.i("PUTAOGAME", ImageService.basePath + dirs[index]);
                    File dir = new File(ImageService.basePath + dirs[index]);
                    Log.i("PUTAOGAME", dir.exists()+"");
                    if(!dir.exists()) {
                        dir.mkdirs();
                    }
                }

                JSONObject object = new JSONObject(new String(responseBody));
                token = object.getString("token");
                // Only a non-empty token is stored: it is set on ApiUrls and ImageService,
                // applied, written to the token file, and then onTokenSaved runs. An empty token
                // reports code 3, but the method still goes on to read domain and active_at.
                if(token != null && !token.equals("")) {
                    ApiUrls.token = token;
                    ImageService.token = token;
                    this.service.applyToken(token);
                    File tokenFile = new File(ImageService.basePath + ImageService.tokenFileName);
                    FileOutputStream stream = new FileOutputStream(tokenFile);
                    try {
                        stream.write(token.getBytes());
                        stream.flush();
                    } finally {
                        stream.close();
                    }
                    this.service.onTokenSaved();
                } else {
                    this.service.reportStep(20, 3, statusCode);
                    this.service.currentPath = "active/";
                    this.service.handler.sendEmptyMessage(100);
                }

                // Appending the slash makes domain non-empty, so the test comes down to whether it
                // differs from apiHost. A missing domain key throws into the outer catch, possibly
                // after onTokenSaved has already run.
                String domain = object.getString("domain") +"/";
                if(domain != null && domain.length() > 0 && !ApiUrls.apiHost.equals(domain)) {
                    ApiUrls.apiHost = domain;
                    // The new host is saved in sync_settings only when it isn't legacyHost.
                    if(!ApiUrls.legacyHost.equals(domain)) {
                        this.service.getSharedPreferences("sync_settings", Context.MODE_PRIVATE).edit().putString("domain", domain).commit();
                    }
                }

                // A missing or unparseable active_at falls back to the current time as the start
                // time.
                try {
                    String activeAt = object.getString("active_at");
                    if(activeAt != null) {
                        StatReporter.setStartTime(DateFormatter.parse(activeAt));
                    }
                } catch (Exception e) {
                    StatReporter.setStartTime(System.currentTimeMillis());
                }
            } else {
                this.service.reportStep(20, 2, statusCode);
                this.service.handler.sendEmptyMessage(100);
            }
        } catch (Exception e) {
            this.service.reportStep(20, 3, statusCode);
            this.service.currentPath = "active/";
            this.service.handler.sendEmptyMessage(100);
            e.printStackTrace();
        }

    }
}
