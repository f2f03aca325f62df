/*
 * Pulls the server's change list of page marks for one book, reconciles it with the local mark
 * database, and pushes local changes back, reporting progress through an Android Handler. A sync
 * starts at pullLabelVersions, which fetches one page of version records and hands them to
 * reconcileMarks. That step removes marks the server has deleted, uploads locally changed marks,
 * and requests full records for new or newer marks in batches through fetchMarkBatch. When every
 * batch of a page has answered, the next page is pulled with the returned cursor, or, on the last
 * page, the cursor is saved and a completion message is sent. The fields syncFailed, lastValue,
 * lastPage and labelVersions are shared across these OkHttp callbacks, while submitMark uploads a
 * single mark on its own and reports the outcome to the handler.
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
import com.elnoren.reader.epub.mark.LabelVersions;
import com.elnoren.reader.epub.mark.PageMark;
import com.elnoren.reader.epub.nativeapi.Bookmark;
import com.elnoren.reader.epub.nativeapi.EpubDocument;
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
 * Synchronizes page marks between the local database and the server.
 */
public class PageMarkSyncer {

	private static final String TAG = "";

	/**
	 * Value of the "result" field that the response handlers here treat as success.
	 */
	private static final int SUCCESS_CODE = 1;

	private MarkDatabase database;

	/**
	 * Set by a failed request or parse during a sync; while it is true, saveSyncProgress does not
	 * store the cursor.
	 */
	private boolean syncFailed;

	/**
	 * Paging cursor from the last version response, sent back to request the next page and saved
	 * per book at the end; -1 means no cursor has been received.
	 */
	private long lastValue = -1;

	/**
	 * The "lastPage" flag from the last version response; 1 ends the paging loop in
	 * fetchMarkBatch, and it is reset to 0 once the sync completes.
	 */
	private int lastPage;

	/**
	 * Version records of the current page, filled before reconcileMarks runs.
	 */
	private List<LabelVersions> labelVersions = new ArrayList<>();

	/**
	 * Maximum number of ids joined into one fetchMarkBatch request.
	 */
	private int batchSize = 100;

	private PageMarkSyncer(Context context) {
		database = MarkDatabase.getInstance(context.getApplicationContext());
	}

	public static PageMarkSyncer create(Context context) {
		return new PageMarkSyncer(context);
	}

	/**
	 * Issues one request per group of ids, all sharing a counter that starts at times + 1 so
	 * fetchMarkBatch can tell which reply is the last. With batchSize 100, 250 ids give times 2
	 * and extra 50, so three requests carry ids 0–99, 100–199 and 200–249. Forty ids give times 0
	 * and one request with all of them. An empty list still sends one request with an empty id
	 * string, so the paging step still runs.
	 */
	private void pushIdsInBatches(Context context, List<String> needModifyIds, String bookId, Handler handler) {
		// fetch the marks to modify from the server, batchSize ids per request
		int times = needModifyIds.size() / batchSize;
		int extra = needModifyIds.size() % batchSize;
		AtomicInteger pending = new AtomicInteger(times + 1);
		for (int i = 0; i <= times; i++) {
			String ids = joinBatchIds(i, extra, times, needModifyIds);
			fetchMarkBatch(context, pending, ids, bookId, handler);
		}
	}

	/**
	 * Builds the comma-separated id string for batch i: a full batchSize run for i below times,
	 * the remainder from batchSize * i to the end when i equals times and extra is non-zero, and
	 * the whole list through joinIds when times is 0.
	 */
	private String joinBatchIds(int i, int extra, int times, List<String> needModifyIds) {
		String ids;
		if (CollectionUtils.isEmpty(needModifyIds)) {
			ids = "";
		} else {
			if (i <= times && 0 != times) {
				StringBuilder modifyIds = new StringBuilder();
				if (0 != extra && i == times) {
					for (int j = batchSize * i; j <= needModifyIds.size() - 1; j++) {
						// No comma follows the last id, so the result is "7,8,9" rather than
						// "7,8,9,".
						if (j != needModifyIds.size() - 1) {
							modifyIds.append(needModifyIds.get(j)).append(",");
						} else {
							modifyIds.append(needModifyIds.get(j));
						}
					}
				} else if (i != times) {
					for (int j = batchSize * i; j <= batchSize * i + batchSize - 1; j++) {
						if (j != batchSize * i + batchSize - 1) {
							modifyIds.append(needModifyIds.get(j)).append(",");
						} else {
							modifyIds.append(needModifyIds.get(j));
						}
					}
				}
				ids = modifyIds.toString();
			} else {
				ids = joinIds(needModifyIds);
			}
		}
		return ids;
	}

	/**
	 * Posts one batch of ids and turns the returned records into PageMark rows stored locally;
	 * each reply, failures included, decrements the shared pending counter, and only the reply
	 * that brings it to zero decides what happens next.
	 */
	private void fetchMarkBatch(Context context, AtomicInteger pending, String ids, String bookId, Handler handler) {
		ApiClient.getInstance().post(SyncApi.getLabelListUrl, SyncApi.buildLabelDeleteForm(CReader.get().getUserPuid(), ids, ""), new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				// A transport or HTTP failure ends the sync once the last batch answers, without
				// saving the cursor or pulling further pages.
				syncFailed = true;
				if (pending.decrementAndGet() == 0) {
					notifySyncDone(handler);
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
							if (jsonObject.getInt("result") == SUCCESS_CODE) {
								List<PageMark> pageMarks = new ArrayList<>();
								JSONObject jsonData = new JSONObject(jsonObject.getString("data"));
								JSONArray jsonArrayList = new JSONArray(jsonData.getString("list"));
								if (jsonArrayList.length() > 0) {
									for (int i = 0; i < jsonArrayList.length(); i++) {
										JSONObject json = jsonArrayList.getJSONObject(i);
										PageMark pageMark = new PageMark();
										if (json.has("bookId")) {
											String id = json.getString("bookId");
											String puid = json.getString("puid");
											// Records are kept only when both bookId and puid
											// match the requested book and the signed-in user,
											// ignoring case; other records are dropped silently.
											if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(puid) && id.equalsIgnoreCase(bookId) && puid.equalsIgnoreCase(CReader
													.get().getUserPuid())) {
												pageMark.setBookId(id);
												pageMark.setCreateTime(json.getLong("createTime"));
												pageMark.setModifyTime(json.getLong("modifyTime"));
												// The server's deleted flag is stored as the mark's
												// operation value.
												pageMark.setOperation(json.getInt("deleted"));
												pageMark.setUuid(json.getString("uuid"));
												pageMark.setVersion(json.getInt("version"));
												pageMark.setUserId(puid);
												if (json.has("type")) {
													pageMark.setType(json.getInt("type"));
												}
												if (json.has("")) {
													pageMark.setNoteId(json.getString(""));
												}
												if (json.has("mark")) {
													pageMark.setMark(json.getString("mark"));
												}
												if (json.has("contentId2")) {
													pageMark.setContentId2(json.getInt("contentId2"));
													pageMark.setContentId(json.getInt("contentId"));
												}
												if (json.has("fileId2")) {
													pageMark.setFileId2(json.getInt("fileId2"));
													pageMark.setFileId(json.getInt("fileId"));
												}
												if (json.has("offset2")) {
													pageMark.setOffset2(json.getInt("offset2"));
													pageMark.setOffset(json.getInt("offset"));
												}
												// Only a record with all three end-position fields
												// gets a start and end Bookmark, from which the
												// native document supplies the marked text; an empty
												// text leaves the content unset.
												if (json.has("contentId2") && json.has("offset2") && json.has("fileId2")) {
													Bookmark bookmarkStart = new Bookmark();
													bookmarkStart.fileId = pageMark.getFileId();
													bookmarkStart.contentId = pageMark.getContentId();
													bookmarkStart.offset = pageMark.getOffset();

													Bookmark bookmarkEnd = new Bookmark();
													bookmarkEnd.fileId = pageMark.getFileId2();
													bookmarkEnd.contentId = pageMark.getContentId2();
													bookmarkEnd.offset = pageMark.getOffset2();

													String nativeGetTextByBookmark = EpubDocument.get().nativeGetTextByBookmark(bookmarkStart, bookmarkEnd);
													if (!TextUtils.isEmpty(nativeGetTextByBookmark)) {
														pageMark.setContent(nativeGetTextByBookmark);
													}
												}
												pageMarks.add(pageMark);
											}
										}
									}
								}
								if (!CollectionUtils.isEmpty(pageMarks)) {
									storeMarks(pageMarks);
								}
							} else {
								syncFailed = true;
							}
						} catch (Exception e) {
							syncFailed = true;
							Log.e(TAG, Log.getStackTraceString(e));
						} finally {
							// after every batch has answered either finish the sync or pull the next page of versions
							if (pending.decrementAndGet() == 0) {
								// On the last page the cursor is saved and completion is reported;
								// otherwise the next page is requested from lastValue, which
								// repeats reconciliation for that page.
								if (lastPage == 1) {
									saveSyncProgress(context, bookId);
									notifySyncDone(handler);
									lastPage = 0;
									Log.e(TAG, "");
								} else {
									Log.e(TAG, "");
									pullLabelVersions(context, String.valueOf(lastValue), bookId, handler);
								}
							}
						}
					}
				} else {
					// A non-2xx status takes the same path as a network failure, with the status
					// code as the message.
					onFailure(call, new IOException(String.valueOf(response.code())));
				}
			}
		});
	}

	/**
	 * Sends arg1 3 with an empty PageMark to signal the end of a sync; a null handler means nobody
	 * is notified.
	 */
	private void notifySyncDone(Handler handler) {
		if (handler != null) {
			Message message = handler.obtainMessage();
			message.arg1 = 3;
			message.obj = new PageMark();
			message.sendToTarget();
		}
	}

	public void pullLabelVersions(Context context, String lastValueStr, String bookId, Handler handler) {
		// Cleared here because the same list is passed to reconcileMarks and would otherwise mix
		// in records from earlier pages.
		labelVersions.clear();
		ApiClient.getInstance().get(SyncApi.buildLabelsVersionUrl(CReader.get().getUserPuid(), lastValueStr, "", 1000, 1), new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				syncFailed = true;
				notifySyncDone(handler);
			}

			@Override
			public void onResponse(Call call, Response response) {
				if (response.isSuccessful()) {
					ResponseBody body = response.body();
					if (body != null) {
						try {
							String string = body.string();
							JSONObject jsonObject = new JSONObject(string);
							if (jsonObject.getInt("result") == SUCCESS_CODE) {
								JSONObject jsonData = new JSONObject(jsonObject.getString("data"));
								JSONArray jsonArrayList = new JSONArray(jsonData.getString("list"));
								// lastValue keeps its previous value when the response has none,
								// so the next page request reuses it.
								if (jsonData.has("lastValue")) {
									lastValue = jsonData.getLong("lastValue");
								}
								lastPage = jsonData.getInt("lastPage");

								for (int i = 0; i < jsonArrayList.length(); i++) {
									JSONObject json = jsonArrayList.getJSONObject(i);
									LabelVersions pageMarkVersions = new LabelVersions();
									pageMarkVersions.setDeleted(json.getInt("deleted"));
									pageMarkVersions.setId(json.getInt(""));
									pageMarkVersions.setModifyTime(json.getLong("modifyTime"));
									pageMarkVersions.setVersion(json.getInt("version"));
									pageMarkVersions.setUuid(json.getString("uuid"));
									labelVersions.add(pageMarkVersions);
								}
							} else {
								// A non-success result is treated as the last page, so reconciling
								// the empty list finishes the sync once its batch replies.
								lastPage = 1;
							}
							// Reconciliation runs even for an empty list, which still uploads
							// dirty marks and sends one batch request.
							reconcileMarks(labelVersions, context, bookId, handler);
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

	private List<PageMark> loadLocalMarks(String bookId) {
		return database.queryMarks(bookId);
	}

	/**
	 * Compares each server version with the local marks by uuid, ignoring case. With local A v1
	 * and B v2: server A v2 not deleted goes to needModifyIds, server B deleted goes to
	 * needDeleteUuids, and server C not deleted matches nothing, so its id goes to needModifyIds
	 * once the scan reaches the last local mark. A server A v1 matches but is not newer, so it is
	 * skipped.
	 */
	private void reconcileMarks(List<LabelVersions> labelVersions, Context context, String bookId, Handler handler) {
		List<PageMark> localMarks = loadLocalMarks(bookId);
		List<String> needModifyIds = new ArrayList<>();
		List<String> needDeleteUuids = new ArrayList<>();
		if (!CollectionUtils.isEmpty(labelVersions) && !CollectionUtils.isEmpty(localMarks)) {
			for (int i = 0; i < labelVersions.size(); i++) {
				LabelVersions pageMarkVersions = labelVersions.get(i);
				for (int j = 0; j < localMarks.size(); j++) {
					PageMark pageMark = localMarks.get(j);
					if (pageMark.getUuid().equalsIgnoreCase(pageMarkVersions.getUuid())) {
						if (pageMarkVersions.getDeleted() == 1) {
							needDeleteUuids.add(pageMarkVersions.getUuid());
							break;
						} else if (pageMarkVersions.getVersion() > pageMark.getVersion()) {
							needModifyIds.add(String.valueOf(pageMarkVersions.getId()));
							break;
						}
						break;
					} else {
						// A non-matching version counts as new only when the scan reaches the last
						// local mark without finding its uuid.
						if (pageMarkVersions.getDeleted() != 1 && j == localMarks.size() - 1) {
							needModifyIds.add(String.valueOf(pageMarkVersions.getId()));
							break;
						}
					}
				}
			}
		} else if (!CollectionUtils.isEmpty(labelVersions) && CollectionUtils.isEmpty(localMarks)){
			for (int i = 0; i < labelVersions.size(); i++) {
				LabelVersions pageMarkVersions = labelVersions.get(i);
				if (pageMarkVersions.getDeleted() != 1) {
					needModifyIds.add(String.valueOf(pageMarkVersions.getId()));
				}
			}
		}
		// Local deletions run first, then uploads of dirty marks, then batch fetches; the uploads
		// are asynchronous and are not counted in pending.
		removeMarksByUuids(bookId, needDeleteUuids);
		pushDirtyMarks(bookId);
		pushIdsInBatches(context, needModifyIds, bookId, handler);
	}

	/**
	 * The cursor is stored only if no request in this sync failed and a cursor was received, so a
	 * failed sync leaves the stored cursor unchanged.
	 */
	private void saveSyncProgress(Context context, String bookId) {
		if (!syncFailed && lastValue != -1) {
			LocalIdUtil.save(context, bookId, lastValue);
		}
	}

	/**
	 * Returns the book's marks whose operation is not DEFAULT, that is, marks changed locally
	 * since the last upload; it returns null when the book has no marks at all and an empty list
	 * when none are dirty.
	 */
	private ArrayList<PageMark> loadDirtyMarks(String bookId) {
		List<PageMark> pageMarks = database.queryMarks(bookId);
		if (CollectionUtils.isEmpty(pageMarks)) return null;
		ArrayList<PageMark> dirtyMarks = new ArrayList<>();
		for (PageMark pageMark : pageMarks) {
			if (pageMark.getOperation() != PageMark.OPERATION.DEFAULT.ordinal()) {
				dirtyMarks.add(pageMark);
			}
		}
		return dirtyMarks;
	}

	/**
	 * Joins all ids with commas; an empty list gives an empty string.
	 */
	private String joinIds(List<String> needModifyIds) {
		if (CollectionUtils.isEmpty(needModifyIds)) return "";
		StringBuilder modifyIds = new StringBuilder();
		for (int i = 0; i < needModifyIds.size(); i++) {
			if (i != needModifyIds.size() - 1) {
				modifyIds.append(needModifyIds.get(i)).append(",");
			} else {
				modifyIds.append(needModifyIds.get(i));
			}
		}
		System.out.println("needModifyIds" + modifyIds.toString());
		return modifyIds.toString();
	}

	private void removeMarksByUuids(String bookId, List<String> needDeleteIds) {
		if (CollectionUtils.isEmpty(needDeleteIds)) return;
		for (String needDeleteId : needDeleteIds) {
			database.deleteMark(bookId, needDeleteId);
		}
	}

	private void saveUpdatedMark(PageMark pageMark) {
		long pageMarkUpdate = database.updateMark(pageMark);
		System.out.println("pageMarkUpdate" + pageMarkUpdate);
	}

	/**
	 * Uploads each dirty mark with its own request; these replies affect neither the pending
	 * counter nor the completion message.
	 */
	private void pushDirtyMarks(String bookId) {
		ArrayList<PageMark> dirtyMarks = loadDirtyMarks(bookId);
		if (CollectionUtils.isEmpty(dirtyMarks)) return;
		for (PageMark pageMark : dirtyMarks) {
			pushMark(bookId, pageMark);
		}
	}

	private void storeMarks(List<PageMark> pageMarks) {
		if (CollectionUtils.isEmpty(pageMarks)) return;
		for (PageMark pageMark : pageMarks) {
			database.insertMark(pageMark);
		}
	}

	/**
	 * Uploads one dirty mark and, on result 1, returns the local row to a clean state: a DELETE
	 * mark's row is removed, and a MODIFY mark is reset to DEFAULT and written back. A failed
	 * request leaves the mark dirty, so loadDirtyMarks picks it up on the next sync.
	 */
	private void pushMark(String bookId, PageMark pageMark) {
		if (pageMark == null) return;
		ApiClient.getInstance().post(SyncApi.uploadLabelUrl, SyncApi.buildNoteUploadForm(pageMark, CReader.get().getUserPuid()), new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {

			}

			@Override
			public void onResponse(Call call, Response response) {
				if (response.isSuccessful()) {
					ResponseBody body = response.body();
					if (body != null) {
						try {
							JSONObject responseJson = new JSONObject(body.string());
							if (responseJson.getInt("result") == 1) {
								if (pageMark.getOperation() == PageMark.OPERATION.DELETE.ordinal()) {
									removeLocalMark(bookId, pageMark);
									System.out.println("pageMarkDelete" + pageMark.getOperation());
								} else if (pageMark.getOperation() == PageMark.OPERATION.MODIFY.ordinal()) {
									pageMark.setOperation(PageMark.OPERATION.DEFAULT.ordinal());
									saveUpdatedMark(pageMark);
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

	private void removeLocalMark(String bookId, PageMark pageMark) {
		database.deleteMark(bookId, pageMark.getUuid());
	}

	private void deleteLocalMark(PageMark pageMark) {
		database.deleteMark(pageMark.getBookId(), pageMark.getUuid());
	}

	/**
	 * Uploads a single mark outside the sync flow and reports through arg1, with the mark as
	 * message.obj. The value is 1 when the server accepted a DEFAULT mark and its returned
	 * modifyTime, version, deleted flag and uuid were copied in, 2 when a DELETE mark was accepted
	 * and its local row removed, and 0 on failure. Unlike notifySyncDone, this method needs a
	 * non-null handler.
	 */
	public void submitMark(PageMark pageMark, Handler handler) {
		if (pageMark == null) return;
		ApiClient.getInstance().post(SyncApi.uploadLabelUrl, SyncApi.buildNoteUploadForm(pageMark, CReader.get().getUserPuid()), new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Message message = handler.obtainMessage();
				message.arg1 = 0;
				message.obj = pageMark;
				message.sendToTarget();
			}

			@Override
			public void onResponse(Call call, Response response) {
				if (response.isSuccessful()) {
					ResponseBody body = response.body();
					// the body is read here, off the handler's thread; the handler only parses it
					String string;
					try {
						string = body != null ? body.string() : null;
					} catch (IOException e) {
						// A failed body read is reported like a network failure, and nothing is
						// posted to the handler.
						onFailure(call, e);
						return;
					}
					handler.post(() -> {
						if (body != null) {
							try {
								JSONObject responseJson = new JSONObject(string);
								Message message = handler.obtainMessage();
								if (responseJson.getInt("result") == SUCCESS_CODE) {
									if (pageMark.getOperation() == PageMark.OPERATION.DEFAULT.ordinal()) {
										JSONObject jsonData = new JSONObject(responseJson.getString("data"));
										long modifyTime = jsonData.getLong("modifyTime");
										int version = jsonData.getInt("version");
										int deleted = jsonData.getInt("deleted");
										String uuid = jsonData.getString("uuid");
										pageMark.setModifyTime(modifyTime);
										pageMark.setVersion(version);
										// A server deleted flag of 1 turns the mark into a DELETE
										// operation; any other value makes it DEFAULT.
										pageMark.setOperation((deleted == 1 ? PageMark.OPERATION.DELETE : PageMark.OPERATION.DEFAULT).ordinal());
										pageMark.setUuid(uuid);
										message.arg1 = 1;
									} else if (pageMark.getOperation() == PageMark.OPERATION.DELETE.ordinal()) {
										message.arg1 = 2;
										deleteLocalMark(pageMark);
									}
									message.obj = pageMark;
									message.sendToTarget();
								} else {
									message.arg1 = 0;
									message.obj = pageMark;
									message.sendToTarget();
								}
							} catch (Exception e) {
								Message message = handler.obtainMessage();
								message.arg1 = 0;
								message.obj = pageMark;
								message.sendToTarget();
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
