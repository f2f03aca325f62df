/*
 * Keeps one book's local bookmarks in step with the server in a paged loop. syncLabelVersions
 * fetches one page of server version entries. mergeVersions compares them by uuid with the local
 * database, deletes marks the server has deleted, uploads locally changed marks, and starts
 * syncInBatches, which fetches full records for new or newer marks in batches of up to pageSize
 * ids. When the last batch of a round finishes, the loop either requests the next version page
 * with lastValue, or on the final page stores that value and posts arg1 = 3 to the handler.
 * pushAndNotify uploads a single mark outside this loop and reports the outcome through the
 * handler.
 */
package com.elnoren.reader;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.elnoren.reader.epub.api.ApiClient;
import com.elnoren.reader.epub.api.SyncApi;
import com.elnoren.reader.epub.db.MarkDatabase;
import com.elnoren.reader.epub.mark.BookMarks;
import com.elnoren.reader.epub.mark.LabelVersions;
import com.elnoren.reader.util.CollectionUtils;
import com.elnoren.reader.util.LocalIdUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 书签与服务端同步
 */

public class BookMarkSyncManager {

	/**
	 * Value of lastPage that marks the final version page; it is also forced on a non-success
	 * version result so the loop stops after that round.
	 */
	private static final int LAST_PAGE = 1;
	private static final String TAG = "";
	/**
	 * Taken from the latest version page's lastValue field and passed as the key of the next
	 * version request; -1 means none was received, and saveLastValue then stores nothing.
	 */
	private long lastValue = -1;
	/**
	 * Set by failed requests and parse errors and never cleared here, so once set it keeps
	 * saveLastValue from storing anything for the rest of this instance's life.
	 */
	private boolean syncFailed;
	/**
	 * Server version entries of the current page, cleared at the start of each syncLabelVersions
	 * call and filled by its callback.
	 */
	private List<com.elnoren.reader.epub.mark.LabelVersions> labelVersions = new ArrayList<>();
    /**
     * Maximum number of ids sent in one record request.
     */
    private int pageSize = 100;
    /**
     * lastPage of the most recent version response, read when the last batch of a round finishes.
     */
    private int lastPage;
    private MarkDatabase database;

	private BookMarkSyncManager(Context context) {
		database = MarkDatabase.getInstance(context.getApplicationContext());
	}


	/**
	 * Builds a new manager on every call, so the fields above hold the state of one sync run and
	 * are not shared between callers; a run keeps its state only on the instance that started it.
	 */
	public static BookMarkSyncManager getInstance(final Context context) {
		return new BookMarkSyncManager(context);
	}

    /**
     * Splits the ids into batches and starts one request per batch, all sharing one counter so
     * only the batch that finishes last continues the loop. separateNumber is the index of the
     * last batch: 250 ids give 2 with 50 left over (0-99, 100-199, 200-249), and 200 ids give 1
     * with none left over. An empty list still yields index 0 and one request with an empty id
     * string, so the loop moves on even when nothing needs fetching.
     */
    private void syncInBatches(Context context,List<String> needModifyIds, String key, Handler handler) {
        int separateNumber;
        int remainCount;
        if (needModifyIds.size() % pageSize == 0) {
            // 整除时最后一批的序号为 size / pageSize - 1
            separateNumber = Math.max(needModifyIds.size() / pageSize - 1, 0);
            remainCount = 0;
        } else {
            separateNumber = needModifyIds.size() / pageSize;
            remainCount = needModifyIds.size() % pageSize;
        }

        AtomicInteger pending = new AtomicInteger(separateNumber + 1);
        for (int i = 0; i <= separateNumber; i++) {
            String ids = buildIdBatch(i, remainCount, separateNumber, needModifyIds);
            fetchBookMarkBatch(context,pending, ids, key, handler);
        }
    }

    /**
     * Returns the comma-separated ids of batch i. With separateNumber 0 (at most pageSize ids) the
     * whole list is joined. Otherwise a full batch takes pageSize ids starting at i * pageSize,
     * and when remainCount is non-zero the last batch runs from i * pageSize to the end; for
     * example, with 150 ids batch 1 holds entries 100-149.
     */
    private String buildIdBatch(int i, int remainCount, int separateNumber, List<String> needModifyIds) {
        if (CollectionUtils.isEmpty(needModifyIds)) return "";
        String ids;
        if (i <= separateNumber && separateNumber != 0) {
            StringBuilder needModifyIdsString = new StringBuilder();
            if (remainCount != 0 && i == separateNumber) {
                for (int j = i * pageSize; j <= needModifyIds.size() - 1; j++) {
                    // No comma follows the final id of the batch.
                    if (j != needModifyIds.size() - 1) {
                        needModifyIdsString.append(needModifyIds.get(j)).append(",");
                    } else {
                        needModifyIdsString.append(needModifyIds.get(j));
                    }
                }
            } else {
                for (int j = pageSize * i; j <= pageSize * i + pageSize - 1; j++) {
                    if (j != pageSize * i + pageSize - 1) {
                        needModifyIdsString.append(needModifyIds.get(j)).append(",");
                    } else {
                        needModifyIdsString.append(needModifyIds.get(j));
                    }
                }
            }
            ids = needModifyIdsString.toString();
        } else {
            ids = joinIds(needModifyIds);
        }
        return ids;
    }


	/**
	 * Posts one batch of ids and saves the returned records. Failures and handled responses each
	 * decrement pending, and reaching zero means this was the last batch of the round.
	 */
	private void fetchBookMarkBatch(Context context, AtomicInteger pending,String ids,  String key, Handler handler) {
        ApiClient.getInstance().post(SyncApi.getBookmarkListUrl, SyncApi.buildLabelDeleteForm(CReader.get().getUserPuid(),
                ids, ""), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed batch reports the empty result only when it is the last to finish, and
                // it does not request the next page.
                syncFailed = true;
                if (pending.decrementAndGet() == 0) {
                    sendEmptyResult(handler);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    ResponseBody body = response.body();
                    if (body != null) {
                        try {
                            String string = body.string();
                            JSONObject jsonObject = new JSONObject(string);
                            int resultCode = jsonObject.getInt("result");
                            if (resultCode == 1) {
                                List<BookMarks> bookMarksList = new ArrayList<>();
                                String dataJsonString = jsonObject.getString("data");
                                JSONObject dataJsonObject = new JSONObject(dataJsonString);
                                String listJsonString = dataJsonObject.getString("list");
                                JSONArray jsonArray = new JSONArray(listJsonString);
                                if (jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                        BookMarks new_mark = new BookMarks();
                                        String bookId = jsonObject1.getString("bookId");
                                        String puid = jsonObject1.getString("puid");
                                        // Only records for this book (key) and the signed-in user
                                        // are kept, compared without case; other entries in the
                                        // response are skipped.
                                        if(!TextUtils.isEmpty(bookId) && !TextUtils.isEmpty(puid) &&
                                                bookId.equalsIgnoreCase(key) && puid.equalsIgnoreCase(CReader.get().getUserPuid())) {
                                            new_mark.setBookId(bookId);
                                            new_mark.setContentId(jsonObject1.getInt("contentId"));
                                            new_mark.setCreateTime(jsonObject1.getLong("createTime"));
                                            // The server's deleted flag is stored as the mark's
                                            // operation value.
                                            new_mark.setOperation(jsonObject1.getInt("deleted"));
                                            new_mark.setFileId(jsonObject1.getInt("fileId"));
                                            new_mark.setUuid(jsonObject1.getString("uuid"));
                                            new_mark.setVersion(jsonObject1.getInt("version"));
                                            new_mark.setContent(jsonObject1.getString("content"));
                                            new_mark.setOffset(jsonObject1.getInt("offset"));
                                            //用户Id字段
                                            new_mark.setUserId(puid);
                                            bookMarksList.add(new_mark);
                                        }
                                    }
                                }
                                if(!CollectionUtils.isEmpty(bookMarksList)) {
                                    persistMarks(bookMarksList);
                                }
                            } else {
                                syncFailed = true;
                            }
                         } catch (Exception e) {
                            syncFailed = true;
                            Log.e(TAG, Log.getStackTraceString(e));
                        } finally {
                            // Runs after success, a non-1 result or a parse error alike, so the
                            // round completes however this batch ended.
                            if (pending.decrementAndGet() == 0) {
                                // On the final version page the value is saved and the handler is
                                // told the sync is over; otherwise the next version page is
                                // requested with lastValue, which repeats the merge and fetch.
                                if (lastPage == LAST_PAGE) {
                                	saveLastValue(context,key);
                                    sendEmptyResult(handler);
                                    lastPage = 0;
                                    Log.e(TAG, "");
                                } else {
                                    Log.e(TAG, "");
                                    syncLabelVersions(context,String.valueOf(lastValue), key, handler);
                                }
                            }
                        }
                    }
                } else {
                    // A non-2xx status is handled like a network failure, with the status code as
                    // the message.
                    onFailure(call, new IOException(String.valueOf(response.code())));
                }
            }
        });
	}

	/**
	 * Tells the handler the sync ended, using arg1 = 3 and an empty BookMarks as obj; does nothing
	 * when handler is null.
	 */
	private void sendEmptyResult(final Handler handler) {
		if (null != handler) {
			Message msg = handler.obtainMessage();
			msg.arg1 = 3;
			msg.obj = new BookMarks();
			msg.sendToTarget();
		}
	}

	/**
	 * Fetches one page of up to 1000 server version entries for the user, sending key as the
	 * starting value, and hands them to mergeVersions for siteKey, the book whose local marks are
	 * compared. An outside caller passes its own key; later calls from fetchBookMarkBatch pass
	 * lastValue.
	 */
	public void syncLabelVersions(final Context context,final String key, final String siteKey, final Handler handler) {
		labelVersions.clear();
        ApiClient.getInstance().get(SyncApi.buildBookmarksVersionUrl(CReader.get().getUserPuid(),
                key, "", 1000, 1), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                syncFailed = true;
                // A network failure ends the run at once through the empty result.
                sendEmptyResult(handler);
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    ResponseBody body = response.body();
                    if (body != null) {
                        try {
                            String string = body.string();
                            JSONObject jsonObject = new JSONObject(string);
                            int resultCode = jsonObject.getInt("result");
                            if (resultCode == 1) {
                                String dataJsonString = jsonObject.getString("data");
                                JSONObject dataJsonObject = new JSONObject(dataJsonString);
                                String listJsonString = dataJsonObject.getString("list");
                                JSONArray jsonArray = new JSONArray(listJsonString);
                                // lastValue keeps its previous value when the field is missing.
                                if (dataJsonObject.has("lastValue")) {
                                    lastValue = dataJsonObject.getLong("lastValue");
                                }
                                lastPage = dataJsonObject.getInt("lastPage");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                    LabelVersions labelVersion = new LabelVersions();
                                    labelVersion.setDeleted(jsonObject1.getInt("deleted"));
                                    labelVersion.setId(jsonObject1.getInt(""));
                                    labelVersion.setModifyTime(jsonObject1.getLong("modifyTime"));
                                    labelVersion.setVersion(jsonObject1.getInt("version"));
                                    labelVersion.setUuid(jsonObject1.getString("uuid"));
                                    labelVersions.add(labelVersion);
                                }
                            } else {
                                // A non-success result marks this as the final page, so the merge
                                // below still runs once with the emptied list and the run then
                                // ends.
                                lastPage = LAST_PAGE;
                            }
                            // Runs for both success and non-success results.
                            mergeVersions(labelVersions, context,siteKey, handler);
                        } catch (Exception e) {
                            syncFailed = true;
                            Log.e(TAG, Log.getStackTraceString(e));
                        }
                    }
                } else {
                    onFailure(call, new IOException(String.valueOf(response.code())));
                }
            }
        });
	}

	private List<BookMarks> getLocalMarks(final String key) {
    return database.getBookMarks(key);
	}

  /**
   * Decides what each server entry means for the local marks of book key, matching on uuid without
   * case. A deleted entry with a local match puts the uuid in needDeleteIds. A higher server
   * version, or an entry with no local match that is not deleted, puts the server id in
   * needModifyIds. An equal or lower version does nothing. With no local marks, every non-deleted
   * entry is fetched. The method then deletes, starts the uploads of local changes without waiting
   * for them, and starts the batched fetch that continues the loop.
   */
  private void mergeVersions(final List<com.elnoren.reader.epub.mark.LabelVersions> labelVersions
      , Context context
      , final String key, final Handler handler) {

    List<BookMarks> localMarks = getLocalMarks(key);

    List<String> needModifyIds = new ArrayList<>();
    //服务端已删除的书签，本地需要清除
    List<String> needDeleteIds = new ArrayList<>();

    if (!CollectionUtils.isEmpty(labelVersions) && !CollectionUtils.isEmpty(localMarks)) {
      for (int i = 0; i < labelVersions.size(); i++) {

        LabelVersions labelVersion = labelVersions.get(i);

        for (int j = 0; j < localMarks.size(); j++) {

          BookMarks localMarkEntity = localMarks.get(j);
          // Stops at the first local mark with this uuid, whatever the outcome.
          if (localMarkEntity.getUuid().equalsIgnoreCase(labelVersion.getUuid())) {
            if (labelVersion.getDeleted() == 1) {
              needDeleteIds.add(labelVersion.getUuid());
              break;
            }
            if (labelVersion.getVersion() > localMarkEntity.getVersion()) {
              // 服务端版本高，需要更新
              needModifyIds.add(String.valueOf(labelVersion.getId()));
              break;
            }
            break;
          } else {
            // An entry counts as new only after the last local mark has failed to match; deleted
            // entries with no local copy are ignored.
            if (labelVersion.getDeleted() != 1 && j == localMarks.size() - 1) {
              needModifyIds.add(String.valueOf(labelVersion.getId()));
              break;
            }
          }
        }
      }
    } else if (!CollectionUtils.isEmpty(labelVersions) && CollectionUtils.isEmpty(localMarks)) {
      for (int i = 0; i < labelVersions.size(); i++) {
        com.elnoren.reader.epub.mark.LabelVersions labelVersion = labelVersions.get(i);
        if (labelVersion.getDeleted() != 1) {
          needModifyIds.add(String.valueOf(labelVersion.getId()));
        }
      }
    }

    //删除服务端已删除的本地书签
    deleteLocalMarks(key, needDeleteIds);

    //本地修改上传到服务端
    uploadModifiedMarks(key);

    //服务端版本高,需要拉取过来的id
    syncInBatches(context,needModifyIds, key, handler);
  }

	/**
	 * Stores lastValue for key through LocalIdUtil, but only when nothing on this instance failed
	 * and a value was received.
	 */
	private void saveLastValue(Context context,String key) {
        if (!syncFailed && lastValue != -1) {
       	LocalIdUtil.saveLastValue(context,key, lastValue);
        }
    }

	/**
	 * Returns the local marks of key whose operation is not DEFAULT, which are the marks waiting
	 * for upload. The result is null when the book has no local marks, and an empty list when none
	 * are pending.
	 */
	private List<BookMarks> getModifiedMarks(String key) {
        List<BookMarks> localMarks = database.getBookMarks(key);
        if (CollectionUtils.isEmpty(localMarks)) {
            return null;
        }
        List<BookMarks> modifyMarks = new ArrayList<>();
        for (BookMarks marks : localMarks) {
            if (marks.getOperation() != BookMarks.OPERATION.DEFAULT.ordinal()) {
                modifyMarks.add(marks);
            }
        }
        return modifyMarks;
	}

	/**
	 * Joins all ids with commas, so ["4","9"] becomes "4,9"; an empty list gives an empty string.
	 */
	private String joinIds(final List<String> needModifyIds) {
        if (CollectionUtils.isEmpty(needModifyIds)) {
            return "";
        }
        StringBuilder needModifyIdsString = new StringBuilder();

        for (int i = 0; i < needModifyIds.size(); i++) {
            if (i != needModifyIds.size() - 1) {
                needModifyIdsString.append(needModifyIds.get(i)).append(",");
            } else {
                needModifyIdsString.append(needModifyIds.get(i));
            }
        }
        System.out.println("needModifyIds" + needModifyIdsString.toString());
        return needModifyIdsString.toString();
	}

	/**
	 * Deletes the local rows of book key that have the given server uuids.
	 */
	private void deleteLocalMarks(String key, final List<String> needDeleteIds) {
        if(CollectionUtils.isEmpty(needDeleteIds)) return;
        for (String uuid : needDeleteIds) {
            database.deleteBookMark(key,uuid);
        }
	}

	/**
	 * Writes marks back to the database and prints the count returned by updateBookMarks.
	 */
	private void logBookMarkUpdate(final BookMarks marks) {
        long rows = database.updateBookMarks(marks);
        System.out.println("bookMarkUpdate" + rows);
	}

	/**
	 * Starts one upload per pending mark; the requests run in the background.
	 */
	private void uploadModifiedMarks(String key) {
        List<BookMarks> markList = getModifiedMarks(key);
        if (CollectionUtils.isEmpty(markList)) {
            return;
        }
        for (BookMarks marks : markList) {
            pushMark(key,marks);
        }
	}

	private void persistMarks(final List<BookMarks> bookMarksList) {
        if(CollectionUtils.isEmpty(bookMarksList)) return;
        for (BookMarks marks : bookMarksList) {
            database.saveBookMark(marks);
        }
	}

    /**
     * Uploads one pending mark. On result 1, a DELETE mark is removed locally, and a MODIFY mark
     * is set back to DEFAULT and saved. On failure or any other result the row keeps its
     * operation, so getModifiedMarks picks it up again on the next sync.
     */
    private void pushMark(String key, final BookMarks marks) {
        if (marks == null) {
            return;
        }
        ApiClient.getInstance().post(SyncApi.uploadBookmarkUrl, SyncApi.buildBookmarkUploadForm(marks, CReader.get().getUserPuid()), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    ResponseBody body = response.body();
                    if (body != null) {
                      try {
                        String string = body.string();
                        JSONObject jsonObject = new JSONObject(string);
                        int resultCode = jsonObject.getInt("result");
                        if (resultCode == 1) {
                            if (marks.getOperation() == BookMarks.OPERATION.DELETE.ordinal()) {
                                removeLocalMark(key,marks);
                                System.out.println("BookMarkDelete" + marks.getOperation());
                            } else if (marks.getOperation() == BookMarks.OPERATION.MODIFY.ordinal()) {
                                marks.setOperation(BookMarks.OPERATION.DEFAULT.ordinal());
                                logBookMarkUpdate(marks);
                            }
                          }
                        } catch (Exception e) {
                          syncFailed = true;
                          Log.e(TAG, Log.getStackTraceString(e));
                        }
                    }
                }
            }
        });
	}

	/**
	 * Removes by book key and uuid, unlike removeMark, which passes the whole mark to the
	 * database.
	 */
	private void removeLocalMark(String key, final BookMarks marks) {
        database.deleteBookMark(key, marks.getUuid());
	}

	private void removeMark(final BookMarks marks) {
        database.removeBookMark(marks);
	}

	  /**
	   * 上传书签并通过handler通知结果
	   * arg1 = 0,操作失败；1,添加操作成功;2,删除操作成功
	   */
	public void pushAndNotify(final BookMarks marks, final Handler handler) {
        // A null mark sends nothing to the handler. Every other path uses the handler without a
        // null check, so a non-null handler is required.
        if (marks == null) {
          return;
        }
    
        ApiClient
                .getInstance().post(SyncApi.uploadBookmarkUrl,
                SyncApi.buildBookmarkUploadForm(marks, CReader.get().getUserPuid()), 
                new Callback() {
                  
                  @Override
                  public void onFailure(Call call, IOException e) {
                    Message msg = handler.obtainMessage();
                    msg.arg1 = 0;
                    msg.obj = marks;
                    msg.sendToTarget();
                  }
                
                  @Override
                  public void onResponse(Call call, Response response) {
                    if (response.isSuccessful()) {
                      ResponseBody body = response.body();
                      // 在网络线程读取响应体，handler 线程只做解析
                      String string;
                      // The body is read here so the network read stays off the handler's thread
                      // and only parsing runs there; a read error is reported through onFailure.
                      try {
                        string = body != null ? body.string() : null;
                      } catch (IOException e) {
                        onFailure(call, e);
                        return;
                      }
                      handler.post(() -> {
                        if (body != null) {
                        try {
                          JSONObject jsonObject = new JSONObject(string);
                          Message msg = handler.obtainMessage();
                          int resultCode = jsonObject.getInt("result");
                          if (resultCode == 1) {
                            // For an add (DEFAULT), the server's version and uuid are copied into
                            // marks, and a server deleted flag of 1 turns its operation into
                            // DELETE; then arg1 = 1 is sent.
                            if (marks.getOperation() == BookMarks.OPERATION.DEFAULT.ordinal()) {
                              String dataJsonString = jsonObject.getString("data");
                              JSONObject dataJsonObject = new JSONObject(dataJsonString);
                              dataJsonObject.getLong("modifyTime");
                              int version = dataJsonObject.getInt("version");
                              int deleted = dataJsonObject.getInt("deleted");
                              String uuid = dataJsonObject.getString("uuid");
                              marks.setVersion(version);
                              BookMarks.OPERATION operation = deleted == 1 ? BookMarks.OPERATION.DELETE : BookMarks.OPERATION.DEFAULT;
                              marks.setOperation(operation.ordinal());
                              marks.setUuid(uuid);
                              msg.arg1 = 1;
                            } else if (marks.getOperation() == BookMarks.OPERATION.DELETE.ordinal()) {
                              msg.arg1 = 2;
                              // A confirmed delete removes the mark from the database before arg1
                              // = 2 is sent.
                              removeMark(marks);
                            }
                            msg.obj = marks;
                            msg.sendToTarget();
                          } else {
                            // A result other than 1 reports arg1 = 0 with the unchanged mark.
                            msg.arg1 = 0;
                            msg.obj = marks;
                            msg.sendToTarget();
                          }
                        } catch (Exception e) {
                          Message msg = handler.obtainMessage();
                          msg.arg1 = 0;
                          msg.obj = marks;
                          msg.sendToTarget();
                          Log.e(TAG, Log.getStackTraceString(e));
                        }
                      }
                    });
                  } else {
                    onFailure(call, new IOException(String.valueOf(response.code())));
                  }
                }
              });
	}
}
