/*
 * Keeps an in-memory map from live ids to live statuses, filled by polling a server for the ids
 * that registered listeners want. Adding a listener or calling refresh runs doRefresh. doRefresh
 * allows one unforced fetch per 20 seconds, collects ids from listeners that are still active and
 * not paused, and fetches them on a new thread in batches of 50. Each batch is posted through the
 * handler, where it is merged into the map and sent to listeners. When the batch loop ends, the
 * next poll is scheduled. Listeners whose activity has finished are dropped both while collecting
 * ids and while notifying.
 */
package com.elnoren.mobile.live;

import android.os.Handler;
import android.os.SystemClock;

import com.elnoren.mobile.ApiUrls;
import com.gartetor.common.JsonParser;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.FileDownloader;
import com.gartetor.util.StringUtils2;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

/**
 * 直播列表的轮询。
 */
public class LiveStatusCache {

    /**
     * Used both as the minimum gap between unforced fetches and as the delay before the next
     * scheduled poll.
     */
    private static final long REFRESH_INTERVAL_MS = 20 * 1000;
    /**
     * This is the maximum number of ids per request. For example, 120 ids are sent as three
     * requests of 50, 50 and 20.
     */
    private static final int BATCH_SIZE = 50;

    // ==================== 单例 ====================
    private static volatile LiveStatusCache instance;
    /**
     * Created without a Looper argument, so it binds to the looper of the thread that initializes
     * the class. Merging, notifying and scheduled refreshes all run on that thread.
     */
    private static Handler handler = new Handler();

    /**
     * Double-checked lazy creation. Because instance is volatile, other threads see the fully
     * built object.
     */
    public static LiveStatusCache getInstance() {
        if (instance == null) {
            synchronized (LiveStatusCache.class) {
                if (instance == null) {
                    instance = new LiveStatusCache();
                }
            }
        }
        return instance;
    }

    // ==================== 数据字段 ====================

    private final Map<LiveId, LiveStatus> statusMap = new HashMap<>();
    /**
     * A HashSet, so adding the same listener twice keeps one entry. Entries that are null or whose
     * activity has finished are removed during collectIds and notifyListeners.
     */
    private final Set<LiveStatusListener> listeners = new HashSet<>();
    /**
     * Measured with elapsedRealtime, so changes to the wall clock do not shorten or stretch the
     * throttle.
     */
    private long lastRefreshTime;
    /**
     * True from the start of a fetch until the worker thread's finally block runs, so calls that
     * overlap a running fetch return early.
     */
    private boolean refreshing;
    /**
     * Runs an unforced refresh. If it fires inside the throttle window, it only reschedules
     * itself.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            doRefresh(false);
        }
    };

    // ==================== 构造器 ====================

    private LiveStatusCache() {
    }

    // ==================== 公共方法 ====================

    /**
     * 注册监听并触发刷新
     */
    public void addListener(LiveStatusListener listener) {
        listeners.add(listener);
        // This refresh is unforced. Within 20 seconds of the last fetch, it only pushes the next
        // poll out rather than fetching at once.
        doRefresh(false);
    }

    /**
     * 移除监听
     */
    public void removeListener(LiveStatusListener listener) {
        listeners.remove(listener);
    }

    /**
     * 获取某个直播的状态
     */
    public LiveStatus getStatus(LiveId liveId) {
        // Lookup uses LiveId's equals and hashCode. Returns null when no status has been stored
        // for the id.
        if (statusMap.containsKey(liveId)) {
            return statusMap.get(liveId);
        }
        return null;
    }

    /**
     * 依据streamName跟vdoid获取对应的直播状态
     */
    public LiveStatus findStatus(String streamName,String vdoId){
        // Null is turned into "" on both sides, so a null value and an empty value match each
        // other. The scan is linear over all entries and returns the first match.
        streamName = streamName == null ? "" : streamName;
        vdoId = vdoId == null ? "" : vdoId;
        for (Map.Entry<LiveId, LiveStatus> entry : statusMap.entrySet()) {
            LiveId id = entry.getKey();
            if (id != null) {
                String stream = id.getStreamName();
                stream = stream == null ? "" : stream;
                String vdoid = id.getVdoid();
                vdoid = vdoid == null ? "" : vdoid;
                if(StringUtils2.isEqual(streamName,stream)&&StringUtils2.isEqual(vdoId,vdoid)){
                    return entry.getValue();
                }
            }
        }
        return null;
    }

    /**
     * Builds the union of ids from listeners that are non-null and whose activity is not finished.
     * Paused listeners are kept but add no ids. The rest are removed through the iterator, so the
     * loop continues without a ConcurrentModificationException.
     */
    private Set<LiveId> collectIds() {
        Set<LiveId> ids = new HashSet<>();
        Iterator<LiveStatusListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            LiveStatusListener listener = iterator.next();
            if (listener != null && !ActivityUtils.isFinished(listener.getActivity())){
                if (!listener.isPaused()) {
                    ids.addAll(listener.getLiveIds());
                }
            } else {
                iterator.remove();
            }
        }
        return ids;
    }

    /**
     * 立即触发刷新
     */
    public void refresh() {
        // Forcing skips only the throttle. The refreshing check below still returns early while a
        // fetch is running.
        doRefresh(true);
    }

    private void scheduleRefresh() {
        // Removing first means at most one poll is ever pending.
        handler.removeCallbacks(refreshTask);
        handler.postDelayed(refreshTask, REFRESH_INTERVAL_MS);
    }

    private void doRefresh(boolean forceRefresh) {
        if (!forceRefresh) {
            long currentTime = SystemClock.elapsedRealtime();
            // Example: the last fetch was at 100000 ms and now is 105000 ms. The gap of 5000 is
            // below 20000, so the poll is rescheduled 20 seconds from now and nothing is fetched.
            if (currentTime - lastRefreshTime < REFRESH_INTERVAL_MS) {
                scheduleRefresh();
                return;
            }
        }
        //防止重复刷新
        if (refreshing) return;

        // Stamped before the fetch, so the throttle window counts from the start of a refresh, not
        // its end.
        lastRefreshTime = SystemClock.elapsedRealtime();
        refreshing = true;
        final Set<LiveId> ids = collectIds();
        // With no ids, the flag is cleared and no poll is scheduled. Polling stays stopped until
        // addListener or refresh is called again.
        if (ids.isEmpty()) {
            refreshing = false;
            return;
        }
        // Network work runs off the calling thread. Merge and notify are posted back to the
        // handler thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Copied into a list so it can be sliced by index.
                    List<LiveId> allIds = new ArrayList<>();
                    allIds.addAll(ids);
                    ids.clear();
                    int page = 1;
                    do {
                        List<LiveId> subIds;
                        // Trace with 120 ids. Page 1 takes 0..50 and page 2 takes 50..100. On page
                        // 3, 120 < 150, so the tail 100..120 is taken. Then page becomes 4, and
                        // the loop test 120 > 150 fails.
                        if (allIds.size() >= page * BATCH_SIZE) {
                            subIds = allIds.subList((page - 1) * BATCH_SIZE, page * BATCH_SIZE);
                        } else {
                            subIds = allIds.subList((page - 1) * BATCH_SIZE, allIds.size());
                        }
                        Map<LiveId, LiveStatus> map = fetchStatuses(subIds);
                        // A copy is needed because map is cleared right after posting, while the
                        // posted runnable runs later on the handler thread.
                        final Map<LiveId, LiveStatus> batch = new HashMap<>(map);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Merging before notifying means listeners that call getStatus or
                                // findStatus see the new values. Listeners are notified even when
                                // a batch came back empty.
                                mergeStatuses(batch);
                                notifyListeners(batch);
                            }
                        });
                        map.clear();
                        page++;
                    } while (allIds.size() > (page - 1) * BATCH_SIZE);
                    allIds.clear();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs even after an exception, so a failed fetch still clears the flag and
                    // keeps polling alive.
                    refreshing = false;
                    scheduleRefresh();
                }
            }
        }).start();
    }

    /**
     * Null ids are dropped and the rest are sent as JSON in a multipart part named "data". The
     * reply is used only when its message equals "success" and its data list is non-empty. Keys
     * are rebuilt from each status's stream name and vdoid, so they are new objects, not the
     * requested ids. On any exception, the error is printed and whatever was collected is
     * returned, often an empty map.
     */
    Map<LiveId, LiveStatus> fetchStatuses(List<LiveId> li) {
        Map<LiveId, LiveStatus> ret = new HashMap<>();
        try {
            String url = ApiUrls.getLiveStatusUrl();
            String json;
            List<LiveId> liveIds = new ArrayList<>();
            for (LiveId liveId : li) {
                if (liveId != null){
                    liveIds.add(liveId);
                }
            }
            MultipartEntity entity = new MultipartEntity();
            json = JsonParser.getGson().toJson(liveIds);
            entity.addPart("data", new StringBody(json, Charset.forName("UTF-8")));
            String content = FileDownloader.post(url, entity);
            LiveStatusResult result = null;
            if (!StringUtils2.isEmpty(content)) {
                result = JsonParser.getGson().fromJson(content, LiveStatusResult.class);
            }
            if (result != null && StringUtils2.isEqual(result.getMessage(), "success")
                    && result.getData() != null && !result.getData().isEmpty()) {
                List<LiveStatus> list = result.getData();
                for (LiveStatus status : list) {
                    if (status == null) continue;
                    LiveId id = new LiveId();
                    id.setStreamName(status.getStreamName());
                    id.setVdoid(status.getVdoid());
                    ret.put(id, status);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    private void mergeStatuses(Map<LiveId, LiveStatus> m) {
        statusMap.putAll(m);
    }

    /**
     * Stores the status and notifies listeners at once on the caller's thread with a one-entry
     * map, with no network call.
     */
    public void putStatus(LiveId liveId, LiveStatus status) {
        statusMap.put(liveId, status);
        Map<LiveId, LiveStatus> map = new HashMap<>();
        map.put(liveId, status);
        notifyListeners(map);
    }

    private void notifyListeners(Map<LiveId, LiveStatus> newStatuses) {
        // Uses the same pruning as collectIds, except that paused listeners are still notified.
        Iterator<LiveStatusListener> iterator = listeners.iterator();
        while (iterator.hasNext()){
            LiveStatusListener listener = iterator.next();
            if (listener != null && !ActivityUtils.isFinished(listener.getActivity())) {
                listener.onStatusChanged(newStatuses);
            } else {
                iterator.remove();
            }
        }
    }

}
