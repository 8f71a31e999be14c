/*
 * Drives the resource sync as a chain of asynchronous requests in which each response handler
 * calls the next method here, so a step starts only after the previous answer. Working data lives
 * in instance maps and counters that each step clears before refilling, while static fields such
 * as basePath, thumbExtension and pendingCount are read by the handlers. startSync refuses a
 * second run while running is set, and setProgress clears it once 1000 is reported. A failing step
 * records reportStep and currentPath and jumps to message 100, which leads to the update check
 * instead of the next step.
 */
package com.talsavia.mobile.async;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import app.download.AppInfoUtil;
import app.download.IndexedAssetException;
import app.download.HallDebugLog;
import app.download.FileUtils;
import app.download.HeaderCache;
import app.download.Md5Hash;
import app.download.ResourcePaths;

import com.talsavia.mobile.model.ApiUrls;
import com.talsavia.mobile.model.HttpClientHolder;
import com.talsavia.mobile.model.SyncKeys.sync_time;
import com.talsavia.mobile.model.UpdateBean;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs the resource sync that Sync.sync starts, one step after another: token (active/), merged
 * index (index.j, index.b, cover.j, topic.j, cover posters, topic posters), mapping, titles, thumb
 * list, thumb images, section icons, metadata (mapping.j), then the update check, and reports
 * "phase,progress" to the sync manager until 1000. Every request is made on the main looper, so
 * the handlers' callbacks, the message handler and the update dialog all run there.
 */
public class ImageService extends Service {
	private static final String SETTINGS = "sync_settings";
	private static final String INDEXED_API = "v0.2/mobile/asset/indexed/";
	private static final String MAPPED_API = "asset/mapped/";

	/**
	 * Cleared by resetSync; the token in use is kept in ApiUrls.token.
	 */
	public static String token;
	static UpdateBean updateBean;
	/** /data/data/<package>/man/, where Sync and ResourceSync look. */
	static String basePath;
	/**
	 * Suffix of the staged copy of a file; onNoUpdate deletes the upgrade file under both names.
	 */
	static String fileSuffix = ".new";
	static String thumbExtension = "p";
	static String imageFormat = "p";
	static String apkDir;
	static String tokenFileName = "token";
	/** When set, only thumbs whose n field is at least 4 are kept; off: every listed thumb is. */
	static boolean filterThumbs = false;
	/** The package name. */
	static String packageName;
	static Context appContext;
	/**
	 * Thumb downloads still outstanding: downloadThumbs sets it, and each
	 * ThumbDownloadHandler.onFinish counts it down, with the last one sending message 0.
	 */
	static int pendingCount;

	Handler handler;
	private SyncProgressListener syncManager;
	private boolean running = false;
	/**
	 * Phase sent with 1000 when the sync ends; asyncUpdate sets it.
	 */
	private int finishPhase = 1;

	int imageProgress;
	int progress;
	int topicProgress;
	/** The API path of the step that failed last; reported by getStatApi. */
	String currentPath;
	long startTime;
	long timeDivisor = 1;
	private int statStep = 0;
	private String statResult = "0";

	/**
	 * Game id to its times; ItemBuilder reads index 1, 2 and 3 as the title, thumb and meta update
	 * time.
	 */
	final Map<String, List<Long>> mapping = new HashMap<String, List<Long>>();
	/** The games of mapping.j by id. */
	final Map<String, JSONObject> cachedGames = new HashMap<String, JSONObject>();
	/**
	 * Ids changed since the last sync; cleared by asyncMapping, and thumbUpdates decides which
	 * thumbs are fetched again.
	 */
	final Collection<Integer> titleUpdates = new HashSet<Integer>();
	final Collection<Integer> thumbUpdates = new HashSet<Integer>();
	final List<Integer> metaUpdates = new ArrayList<Integer>();
	final Map<String, String> titles = new HashMap<String, String>();
	/**
	 * Both keyed by game id; an id in thumbUrls is what gives a game its thumb fields.
	 */
	final Map<String, String> thumbOffsets = new HashMap<String, String>();
	final Map<String, String> thumbUrls = new HashMap<String, String>();
	final List<String> pendingThumbs = new ArrayList<String>();
	/** Thumbs whose download failed; they are fetched again by the next sync. */
	final Collection<String> failedUrls = new HashSet<String>();
	/** The section icons, downloaded once the thumbs are done. */
	List<String> sectionIcons = new ArrayList<String>();
	Iterator<String> iconIterator;
	Iterator<String> topicIterator;
	/**
	 * Cover posters not yet requested; coversLoaded counts the requests made since the last
	 * refresh.
	 */
	private final LinkedList<String> coverQueue = new LinkedList<String>();
	private int coversLoaded = 0;

	public class ImageServiceBinder extends Binder {
		public ImageService getService() {
			return ImageService.this;
		}
	}

	/**
	 * Completes a game's mapping.j entry from what this sync fetched: its title, its thumbnail and
	 * the three update times of the mapping.
	 */
	public class ItemBuilder {
		public JSONObject build(JSONObject json) throws JSONException {
			// iid is read as an int and turned into the string key that every map here uses.
			String id = String.valueOf(json.getInt("iid"));
			json.put("title", titles.containsKey(id) ? titles.get(id) : "");
			if (thumbUrls.containsKey(id)) {
				json.put("thumb", basePath + ResourcePaths.thumbsDir + id + "." + thumbExtension);
				json.put("thumboffset", thumbOffsets.get(id));
				json.put("thumburl", thumbUrls.get(id));
			}
			List<Long> times = mapping.get(id);
			// No mapping entry gives 0 for all three times; an entry needs at least four elements.
			json.put(sync_time.TitleUpdate.key(), times == null ? 0L : times.get(1));
			json.put(sync_time.ThumbUpdate.key(), times == null ? 0L : times.get(2));
			json.put(sync_time.MetaUpdate.key(), times == null ? 0L : times.get(3));
			return json;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();
		packageName = getPackageName();
		basePath = "/data/data/" + getPackageName() + "/man/";
		apkDir = basePath + "upgrade/";
		// Created before any startSync can post to it.
		handler = new SyncMessageHandler(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new ImageServiceBinder();
	}

	public void setSyncManager(SyncProgressListener manager) {
		this.syncManager = manager;
	}

	/**
	 * Starts a sync on the main looper. False when one is running and force is not set.
	 */
	public synchronized boolean startSync(boolean force) {
		if (running && !force) {
			return false;
		}
		running = true;
		// The caller only schedules the run; beginSync executes on the handler's thread.
		handler.post(new Runnable() {
			public void run() {
				beginSync();
			}
		});
		return true;
	}

	private void beginSync() {
		// Stats and progress of an earlier run are reset so they do not leak into this run's
		// finish phase.
		startTime = System.currentTimeMillis();
		imageProgress = 0;
		progress = 0;
		topicProgress = 0;
		currentPath = null;
		statStep = 0;
		statResult = "0";
		// A saved domain replaces the API host before the first request of this run.
		String domain = getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).getString("domain", null);
		if (domain != null) {
			ApiUrls.apiHost = domain;
		}
		asyncToken();
	}

	void asyncToken() {
		HttpClientHolder.getClient().get(ApiUrls.getActiveUrl(), new TokenHandler(this));
	}

	void retryToken() {
		asyncToken();
	}

	/**
	 * Asks active/ for a token and waits for it; for callers off the sync (Sync.getToken).
	 */
	public String requestToken() {
		try {
			// A blocking read: on the main thread Android throws NetworkOnMainThreadException,
			// which the catch turns into null.
			InputStream in = new URL(ApiUrls.getActiveUrl()).openStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			String token = new JSONObject(out.toString("UTF-8")).getString("token");
			ApiUrls.token = token;
			// The man directory must exist before the token file can be written in it.
			prepareDirs();
			writeFile(basePath + tokenFileName, token.getBytes("UTF-8"));
			return token;
		} catch (Exception e) {
			e.printStackTrace();
			// Any network, JSON or file failure gives null instead of a token.
			return null;
		}
	}

	void prepareDirs() {
		new File(basePath).mkdirs();
	}

	void applyToken(String token) {
		ApiUrls.token = token;
	}

	/**
	 * The token file is written: the merged index comes next, once TokenHandler has also taken
	 * the server's domain.
	 */
	void onTokenSaved() {
		handler.post(new Runnable() {
			public void run() {
				asyncMerged();
			}
		});
	}

	void asyncMerged() {
		// Cached headers go with the request only when index.j exists, so an answer of not
		// modified never stands in for a missing file.
		Header[] headers = new File(basePath + ResourcePaths.indexJson).exists()
				? HeaderCache.load(this, SETTINGS, INDEXED_API) : new Header[0];
		HttpClientHolder.getClient().get(this, ApiUrls.getIndexedAssetUrl(), headers, null, new IndexedAssetHandler(this));
	}

	/**
	 * The sections: index.j, and index.b, the file Sync.fileExists looks for.
	 */
	void setSectionJson(String sections) throws IndexedAssetException {
		// A null list is written as [] so that onIndexSynced can still parse index.j.
		byte[] data = (sections == null ? "[]" : sections).getBytes();
		writeIndexed(ResourcePaths.indexJson, data);
		writeIndexed(ResourcePaths.indexFile, data);
	}

	/**
	 * cover.j holds the cover's items as [{id, link, poster: local file, poster_url}]; the
	 * posters are then downloaded.
	 */
	void setCoverJson(String cover) throws IndexedAssetException {
		try {
			// A null cover writes an empty array and requests no posters.
			JSONArray items = cover == null ? new JSONArray() : new JSONObject(cover).getJSONArray("items");
			List<String> urls = new ArrayList<String>();
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				String url = item.getString("poster");
				item.put("poster_url", url);
				// The local name is the MD5 text of the URL, so one poster URL always maps to one
				// file.
				item.put("poster", basePath + ResourcePaths.coverDir + Md5Hash.md5Text(url) + "." + imageFormat);
				urls.add(url);
			}
			writeIndexed(ResourcePaths.coverJson, items.toString().getBytes());
			downloadPosters(urls, true);
		} catch (JSONException e) {
			throw new IndexedAssetException(INDEXED_API, e);
		}
	}

	void setTopicJson(String topics) throws IndexedAssetException {
		writeIndexed(ResourcePaths.topicJson, (topics == null ? "[]" : topics).getBytes());
	}

	private void writeIndexed(String name, byte[] data) throws IndexedAssetException {
		try {
			writeFile(basePath + name, data);
		} catch (IOException e) {
			throw new IndexedAssetException(INDEXED_API, e);
		}
	}

	/**
	 * Cover posters. With refresh, they are queued and loaded one after another (loadImages);
	 * otherwise all are requested at once.
	 */
	void downloadPosters(List<String> urls, boolean refresh) throws IndexedAssetException {
		if (refresh) {
			// Any earlier queue is dropped and the count starts again at 0.
			coverQueue.clear();
			coverQueue.addAll(urls);
			coversLoaded = 0;
			// One request now, and at most 20 over all loadImages calls: of 30 queued posters, the
			// last 10 are never requested.
			loadImages(1, 20);
		} else {
			for (String url : urls) {
				HttpClientHolder.getClient().get(url, new ImageSaveHandler(this, url, false));
			}
		}
	}

	/**
	 * Requests the next count queued cover posters, while fewer than limit were requested.
	 */
	void loadImages(int count, int limit) {
		// Stops at count, at an empty queue or at the limit: count 5 with coversLoaded 18 and
		// limit 20 requests two.
		for (int i = 0; i < count && !coverQueue.isEmpty() && coversLoaded < limit; i++) {
			String url = coverQueue.poll();
			coversLoaded++;
			HttpClientHolder.getClient().get(url, new ImageSaveHandler(this, url, true));
		}
	}

	/**
	 * End of the index step (new or 304): the topic posters start, and the mapping is asked for.
	 */
	void onIndexSynced() {
		try {
			List<String> icons = new ArrayList<String>();
			// index.j is read back from disk, so a fresh download and a not-modified answer are
			// handled the same way.
			JSONArray sections = new JSONArray(FileUtils.readFile(basePath + ResourcePaths.indexJson));
			for (int i = 0; i < sections.length(); i++) {
				JSONObject section = sections.getJSONObject(i);
				for (String key : new String[]{"iconlight", "icondark"}) {
					// Only keys present with a non-empty value are collected.
					if (section.optString(key).length() > 0) {
						icons.add(section.getString(key));
					}
				}
			}
			sectionIcons = icons;
			List<String> topicUrls = new ArrayList<String>();
			JSONArray topics = new JSONArray(FileUtils.readFile(basePath + ResourcePaths.topicJson));
			for (int i = 0; i < topics.length(); i++) {
				topicUrls.add(topics.getJSONObject(i).getString("poster"));
			}
			topicIterator = topicUrls.iterator();
			// Topic posters then run alongside the mapping request; with no topics, none is made.
			if (topicIterator.hasNext()) {
				asyncTopics(topicIterator);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// An unparseable index.j or topic.j is step 22, bad data; the mapping is then skipped
			// and message 100 is sent.
			reportStep(22, 3, 0);
			currentPath = INDEXED_API;
			handler.sendEmptyMessage(100);
			return;
		}
		asyncMapping();
	}

	void asyncTopics(Iterator<String> it) {
		// One URL per call; callers must check hasNext first, because next throws on an exhausted
		// iterator.
		String url = it.next();
		HttpClientHolder.getClient().get(url, new TopicResponseHandler(this, url));
	}

	void asyncIcons(List<String> list) {
		iconIterator = list.iterator();
		// The list must not be empty, since its first element is taken at once.
		asyncIcons(iconIterator);
	}

	void asyncIcons(Iterator<String> it) {
		String url = it.next();
		HttpClientHolder.getClient().get(url, new ImageDownloadHandler(this, url, "." + imageFormat));
	}

	void asyncMapping() {
		// Cleared before the request, so when no new mapping arrives they stay empty and
		// finishMetadata leaves mapping.j as it is.
		mapping.clear();
		cachedGames.clear();
		titleUpdates.clear();
		thumbUpdates.clear();
		metaUpdates.clear();
		File cache = new File(basePath + ResourcePaths.mappingJson);
		Header[] headers = cache.exists() ? HeaderCache.load(this, SETTINGS, MAPPED_API) : new Header[0];
		HttpClientHolder.getClient().get(this, ApiUrls.getMappedAssetUrl(), headers, null,
				new MappingSyncHandler(this, new String[]{"application/octet-stream"}, cache));
	}

	void onMappingSynced() {
		titles.clear();
		HttpClientHolder.getClient().get(ApiUrls.getTitleAssetUrl(), new TitleSyncHandler(this));
	}

	void onTitlesSynced() {
		thumbOffsets.clear();
		thumbUrls.clear();
		pendingThumbs.clear();
		HttpClientHolder.getClient().get(ApiUrls.getThumbAssetUrl(), new ThumbSyncHandler(this));
	}

	/**
	 * Fetches the thumbs of the "id||url||offset||n" lines that changed, are missing or failed
	 * last time. progress goes from 700 towards 800 as they arrive.
	 */
	void downloadThumbs(List<String> lines) {
		List<String[]> fetch = new ArrayList<String[]>();
		for (String line : lines) {
			// Splitting on the literal ||: "12||u||0||5" gives id 12 at [0] and URL u at [1].
			String[] thumb = line.split("\\|\\|");
			File file = new File(basePath + ResourcePaths.thumbsDir + thumb[0] + "." + thumbExtension);
			// A thumb is fetched if its id changed in the mapping, failed last sync, or has no
			// local file.
			if (thumbUpdates.contains(Integer.valueOf(thumb[0])) || failedUrls.contains(thumb[0]) || !file.exists()) {
				fetch.add(thumb);
			}
		}
		// Last sync's failures are consumed here; this round's handlers add the new ones.
		failedUrls.clear();
		if (fetch.isEmpty()) {
			onThumbsSynced();
			return;
		}
		progress = 700;
		// Each thumb adds 100 divided by the number of thumbs, at least 1: 8 thumbs give 12 each,
		// and 300 give 1.
		int increment = Math.max(1, 100 / fetch.size());
		// Set before the requests, since each handler's onFinish counts it down.
		pendingCount = fetch.size();
		for (String[] thumb : fetch) {
			HttpClientHolder.getClient().get(thumb[1], new ThumbDownloadHandler(this, thumb[0], increment));
		}
	}

	void onThumbsSynced() {
		// Message 0 is also what the last thumb handler sends, so no work and finished work lead
		// to the same next step.
		handler.sendEmptyMessage(0);
	}

	void continueSync() {
		HttpClientHolder.getClient().get(ApiUrls.getMetadataAssetUrl(), new MetadataHandler(this));
	}

	/**
	 * Writes mapping.j from the games of this sync (kept as it is when the mapping was not
	 * modified), then checks for an update.
	 */
	void finishMetadata() {
		if (!mapping.isEmpty()) {
			try {
				// The games go out as a JSON array in HashMap order.
				writeFile(basePath + ResourcePaths.mappingJson, new JSONArray(cachedGames.values()).toString().getBytes("UTF-8"));
			} catch (IOException e) {
				e.printStackTrace();
				// A failed write is step 26, IO error, and the update check follows through
				// message 100.
				reportStep(26, 4, 0);
				currentPath = "asset/metadata/";
				handler.sendEmptyMessage(100);
				return;
			}
		}
		asyncUpdate(true);
	}

	/**
	 * The update check, the sync's last step; succeeded tells whether the steps before it did.
	 */
	void asyncUpdate(boolean succeeded) {
		// Phase 1 on success; after a failure, the last recorded step, such as 22 for a bad index,
		// or 1 if none was recorded.
		finishPhase = (succeeded || statStep == 0) ? 1 : statStep;
		HttpClientHolder.getClient().get(ApiUrls.getUpgradeCheckUrl(AppInfoUtil.getVersionCode(this)), new UpdateCheckHandler(this));
	}

	/**
	 * Ends the sync: "1,1000", or "<failed step>,1000" after a failure.
	 */
	void finishUpdateCheck() {
		notifyProgress(finishPhase, 1000);
	}

	/**
	 * No newer version: an upgrade file of an earlier check is stale.
	 */
	void onNoUpdate() {
		new File(basePath + ResourcePaths.upgradeJson).delete();
		new File(basePath + ResourcePaths.upgradeJson + fileSuffix).delete();
	}

	/**
	 * The update dialog was closed.
	 */
	void skipToNext() {
		finishUpdateCheck();
	}

	void resetSync() {
		// Drops the cached headers of both APIs, so the next requests go without them.
		HeaderCache.clear(this, SETTINGS, INDEXED_API);
		HeaderCache.clear(this, SETTINGS, MAPPED_API);
		failedUrls.clear();
		token = null;
	}

	void restartSync() {
		startSync(true);
	}

	void setProgress(int phase, int value) {
		// 1000 ends the sync, so startSync will accept a new one.
		if (value == 1000) {
			running = false;
		}
		HallDebugLog.debug("SyncResource", phase + "," + value);
		// With no manager set, progress is only logged.
		if (syncManager != null) {
			syncManager.onProgress(phase, value);
		}
	}

	void notifyProgress(int phase, int value) {
		setProgress(phase, value);
	}

	/**
	 * Records a failed step for the stats: step (20 token ... 26 metadata), result (1 no answer,
	 * 2 HTTP error, 3 bad data, 4 IO error; 1/10 for the probe) and the HTTP status.
	 */
	void reportStep(int step, int result, int status) {
		// Each call overwrites the last, so only the latest failed step is kept.
		statStep = step;
		statResult = step + "," + result + "," + status;
	}

	void recordStat(int step, int result, int status) {
		reportStep(step, result, status);
	}

	void setSyncStat(int step, int result, int status) {
		reportStep(step, result, status);
	}

	/**
	 * Empty when currentPath was never set in this run.
	 */
	String getStatApi() {
		return currentPath == null ? "" : currentPath;
	}

	String getStatResult() {
		return statResult;
	}

	private static void writeFile(String path, byte[] data) throws IOException {
		FileOutputStream out = new FileOutputStream(path);
		out.write(data);
		out.close();
	}
}
