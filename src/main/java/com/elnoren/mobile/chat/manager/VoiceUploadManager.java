/*
 * Queues voice attachments (type 26) for upload and reports each upload's progress and outcome to
 * registered listeners. enqueue, enqueueAll and retryUpload check new entries against the shared
 * uploadQueue, then pass them to uploadAttachments. That method starts one UploadTask per existing
 * local file on a shared executor. Each task's callback parses the server reply and writes the
 * returned objectId2 into the voice attachment and, for note attachments, into the stored Note.
 * All state is static and shared, and the context those steps use is set only when getInstance
 * first runs.
 */
package com.elnoren.mobile.chat.manager;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.mobile.clouddisk.UploadTask;
import com.elnoren.mobile.common.ExecutorProvider;
import com.elnoren.mobile.common.ExtraConstants;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.group.UploadAttachment;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.bean.AttVoice;
import com.elnoren.mobile.note.dao.NoteDao;
import com.elnoren.mobile.note.sync.NoteSearcher;
import com.elnoren.mobile.note.ui.NoteConstants;
import com.gartetor.loader.Result;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音文件上传管理类
 * 
 * 上传完成后更新笔记数据库中的语音附件
 */

public class VoiceUploadManager  {

	private static VoiceUploadManager instance;
	private static UploadTask uploadTask;
	/**
	 * Tasks started and not yet answered: onResult removes its own task, and cancelAll stops and
	 * clears whatever is left.
	 */
	private static Set<UploadTask> uploadTasks = new HashSet<>();
	private static Set<UploadListener> listeners = new HashSet<>();
	/**
	 * Entries are identified by local path, from and id. isUploaded is 0 while a task is in flight
	 * and 1 once a result arrived, and entries that upload successfully are removed outright.
	 */
	private static ArrayList<UploadAttachment> uploadQueue = new ArrayList<>();
	private static boolean running;
	private static String fileType="";
	private static Executor executor = ExecutorProvider.newExecutor(99);
	private static Context context;
	private VoiceUploadManager(Context ct) {
		super();
		context = ct;
	}

	/**
	 * Only the first caller's application context is stored; contexts passed on later calls are
	 * ignored because the instance already exists.
	 */
	public static VoiceUploadManager getInstance(Context ct) {
		if (instance == null) {
			instance = new VoiceUploadManager(ct.getApplicationContext());
		}
		return instance;
	}

	public void addListener(UploadListener listener) {
		listeners.add(listener);
	}

	public void removeListener(UploadListener listener) {
		listeners.remove(listener);
	}

	public void enqueue(UploadAttachment attachment) {
		// A non-empty objectId2 means the voice already reached the server, so nothing is queued.
		if (!TextUtils.isEmpty(attachment.getAttachment().getAtt_voice().getObjectId2()))
		return;

		for (UploadAttachment att : uploadQueue) {
			// Two entries are duplicates only when type, local path, from and id all match.
			if (att.getAttachmentType()==attachment.getAttachmentType()&& TextUtils.equals(attachment.getAttachment().getAtt_voice().getLocal_Path(), att.getAttachment().getAtt_voice().getLocal_Path()) && attachment.getFrom() == att.getFrom() && TextUtils.equals(att.getId(),attachment.getId())) {
				// A duplicate still in flight makes this call a no-op. A finished one, which after
				// a failure stays queued with 1, is replaced so the file is uploaded again.
				if (att.getIsUploaded() == 0) {
					return;
				} else {
					uploadQueue.remove(att);
					break;
				}
			}
		}
		uploadQueue.add(attachment);
		ArrayList<UploadAttachment> atts = new ArrayList<>();
		atts.add(attachment);
		// Only the new entry is uploaded; other queued entries are not restarted.
		uploadAttachments(atts);
	}

	/**
	 * Filters the caller's list in place, so after the call it holds only the entries that were
	 * actually queued.
	 */
	public void enqueueAll(ArrayList<UploadAttachment> attachments) {
		if (attachments.isEmpty()) return;

		for (int i = 0; i < attachments.size(); i++) {
			UploadAttachment attachment = attachments.get(i);
			if (!TextUtils.isEmpty(attachment.getAttachment().getAtt_voice().getObjectId2())||TextUtils.isEmpty(attachment.getAttachment().getAtt_voice().getLocal_Path())) {
				// The i-- keeps the index on the shifted element: with [a, b], removing a at i=0
				// sets i to -1, the loop increments it to 0, and b is checked next.
				attachments.remove(i--);
				continue;
			}

			// Unlike enqueue, any match drops the new entry whatever its isUploaded value, so
			// failed entries are not retried here.
			for (UploadAttachment att : uploadQueue) {
				if (att.getAttachmentType()==attachment.getAttachmentType()&&TextUtils.equals(attachment.getAttachment().getAtt_voice().getLocal_Path(), att.getAttachment().getAtt_voice().getLocal_Path()) && attachment.getFrom() == att.getFrom() && TextUtils.equals(att.getId(),attachment.getId())) {
					attachments.remove(i--);
					break;
				}
			}
		}
		if (!attachments.isEmpty()) {
			uploadQueue.addAll(attachments);
			uploadAttachments(attachments);
		}
	}

	public void retryUpload(Attachment attachment, String id, int from) {
		if (attachment!=null&&attachment.getAttachmentType()==26&&!TextUtils.isEmpty(id)) {
			if (!TextUtils.isEmpty(attachment.getAtt_voice().getObjectId2())) return;

			for (int i = 0; i < uploadQueue.size(); i++) {
				UploadAttachment att = uploadQueue.get(i);
				// This match ignores attachment type, unlike the duplicate check in enqueue.
				if (TextUtils.equals(attachment.getAtt_voice().getLocal_Path(), att.getAttachment().getAtt_voice().getLocal_Path()) && from == att.getFrom() && TextUtils.equals(id,att.getId())) {
					// Removing first matters: with isUploaded reset to 0, enqueue would otherwise
					// find this same entry as in flight and return without uploading.
					uploadQueue.remove(i);
					att.setIsUploaded(0);
					enqueue(att);
					return;
				}
			}
			UploadAttachment ua=new UploadAttachment();
			ua.setAttachment(attachment);
			ua.setId(id);
			ua.setFrom(from);
			ua.setAttachmentType(26);
			ua.setIsUploaded(0);
			enqueue(ua);

		}
	}

	/** 获取上传状态:0-进行中,1-已完成,-1-不在上传队列中*/
	public int getUploadStatus(Attachment attachment, int from, String id) {
		if (attachment == null || attachment.getAttachmentType()!=26) {
			return -1;
		}

		int status = -1;
		for (int i = 0; i < uploadQueue.size(); i++) {
			UploadAttachment att = uploadQueue.get(i);
			if (TextUtils.equals(attachment.getAtt_voice().getLocal_Path(), att.getAttachment().getAtt_voice().getLocal_Path())&& att.getFrom() == from && TextUtils.equals(id,att.getId())) {
				// After a successful upload the entry is already removed from the queue, so this
				// lookup then returns -1, while a failed upload keeps returning 1.
				status = att.getIsUploaded();
				break;
			}
		}
		return status;
	}

	/** 获取当前正在上传的文件个数 */
	public int getPendingCount() {
		int count = 0;
		if (uploadQueue.isEmpty()) return count;

		for (UploadAttachment ua : uploadQueue) {
			// Counts every queued entry whose result has not arrived yet, including ones whose
			// context check in onResult returned early.
			if (ua!=null&&ua.getIsUploaded() != 1) {
				count++;
			}
		}
		return count;
	}

	public void cancelAll() {
		uploadQueue.clear();
		// The queue is cleared before the tasks are stopped, so their callbacks can no longer find
		// those entries to remove them.
		for (UploadTask task : uploadTasks) {
			task.stopUpload();
			task.cancel(true);
		}
		uploadTasks.clear();
	}

	public static void uploadAttachments(final ArrayList<UploadAttachment> attachments) {
		if (attachments==null||attachments.isEmpty())return;

		for (int i = 0; i < attachments.size(); i++) {
			final UploadAttachment uploadAttachment = attachments.get(i);
			if (uploadAttachment==null||uploadAttachment.getAttachmentType()!=26) {
				continue;
			}
			final Attachment attachment = uploadAttachment.getAttachment();
			final AttVoice attVoice = attachment.getAtt_voice();
			// Attachments that already have objectId2 are skipped without notifying any listener.
			if (attVoice != null && TextUtils.isEmpty(attVoice.getObjectId2())) {
				final File file = new File(attVoice.getLocal_Path());
				if (file != null && file.exists()) {
					for (UploadListener listener : listeners) {
						if (listener != null) {
							listener.onUploadStart(uploadAttachment);
						}
					}
					// uploadTask holds the most recent task; every running task is also kept in
					// uploadTasks so cancelAll() can stop them all.
					final UploadTask task = new UploadTask(file,context);
					uploadTask = task;
					uploadTasks.add(task);
					String pathfile = file.getPath();
					// fileType is a static shared by every task, so each task copies it into its
					// own voiceType for use inside onResult. For "/a/b/rec.amr" the two substrings
					// give "amr"; a name with no dot yields the whole file name.
					fileType = pathfile.substring(pathfile.lastIndexOf("/")+1,pathfile.length());
					fileType = fileType.substring(fileType.lastIndexOf(".")+1,fileType.length());
					final String voiceType = fileType;
					uploadTask.setCallback(new UploadTask.UploadCallback() {
						@Override
						public void onStart() {}

						@Override
						public void onResult(Result result) {
							// The task leaves uploadTasks before anything else, so cancelAll never
							// touches a task that has already answered.
							uploadTasks.remove(task);
							// Returning here leaves isUploaded at 0, so the entry keeps blocking
							// duplicates in enqueue.
							if (ActivityUtils.isFinishing(context)) {
								return;
							}

							String responseString = result.getRawData();
							if (!TextUtils.isEmpty(responseString)) {
								try {
									JSONObject json = new JSONObject(responseString);
									// The reply must be JSON with a true "result" and a non-empty
									// "objectId"; anything else, including unparsable text,
									// reports failure.
									boolean flag = json.optBoolean("result");
									if (flag) {
										String objectId = json.optString("objectId");
										if (!StringUtils2.isEmpty(objectId)) {
											// url and objectId are cleared so objectId2 alone
											// identifies the uploaded copy.
											attVoice.setUrl(null);
											attVoice.setObjectId(null);
											attVoice.setObjectId2(objectId);
											attVoice.setType(voiceType);
											// Only attachments from notes are written back to the
											// database; other sources get just the in-memory
											// update and the listeners.
											if (!TextUtils.isEmpty(uploadAttachment.getId()) &&uploadAttachment.getFrom() == ExtraConstants.FROM_NOTE) {
												Note note = NoteDao.getInstance(context).getNote(uploadAttachment.getId());
												String nid = uploadAttachment.getId();
												if (note != null) {
													ArrayList<Attachment> datas = note.getAttachment();
													for (Attachment att : datas) {
														if (att.getAttachmentType()==26) {
															AttVoice aVoice=att.getAtt_voice();
															// The stored attachment is found by local path,
															// which is compared before it is set to null further
															// down.
															if (aVoice!=null&&TextUtils.equals(att.getAtt_voice().getLocal_Path(), attVoice.getLocal_Path())) {
																aVoice.setUrl(null);
																aVoice.setObjectId(null);
																aVoice.setObjectId2(objectId);
																aVoice.setType(voiceType);
																aVoice.setLocal_Path(null);
																att.setAtt_voice(aVoice);
																note.setAttachment(datas);
																NoteDao.getInstance(context).updateNote(note);
																// After the update, the note's entry is removed from
																// the search index by its cid.
																NoteSearcher.getInstance(context).deleteNote(note.getCid(), null);
																break;
															}
														}
													}
												} else if (nid.startsWith(NoteConstants.ID_PREFIX)) {
													nid=nid.replaceFirst(NoteConstants.ID_PREFIX, "");
													Note local=NoteDao.getInstance(context).getNote(nid);
													if (local!=null) {
														ArrayList<Attachment> atts=local.getAttachment();
														for (Attachment att:atts) {
															if (att.getAttachmentType()==26) {
																AttVoice aVoice=att.getAtt_voice();
																if (aVoice!=null&&TextUtils.equals(att.getAtt_voice().getLocal_Path(), attVoice.getLocal_Path())) {
																	aVoice.setUrl(null);
																	aVoice.setObjectId(null);
																	aVoice.setObjectId2(objectId);
																	aVoice.setType(voiceType);
																	aVoice.setLocal_Path(null);
																	att.setAtt_voice(aVoice);
																	local.setAttachment(atts);

																	NoteDao.getInstance(context).updateNote(local);
																	NoteSearcher.getInstance(context).deleteNote(local.getCid(), null);
																	break;
																}
															}
														}
													}
												}
											}
											attachment.setAtt_voice(attVoice);
											for (UploadListener listener : listeners) {
												if (listener != null) {
													listener.onUploadSuccess(uploadAttachment);
												}
											}
											// Success removes the entry, so later status checks
											// read -1 and later enqueues are not blocked.
											uploadQueue.remove(uploadAttachment);
										}else{
											for (UploadListener listener : listeners) {
												if (listener != null) {
													listener.onUploadFailure(uploadAttachment);
												}
											}
										}
									}else{
										for (UploadListener listener : listeners) {
											if (listener != null) {
												listener.onUploadFailure(uploadAttachment);
											}
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
									for (UploadListener listener : listeners) {
										if (listener != null) {
											listener.onUploadFailure(uploadAttachment);
										}
									}
								}
							}else{
								for (UploadListener listener : listeners) {
									if (listener != null) {
										listener.onUploadFailure(uploadAttachment);
									}
								}
							}							
							// Every outcome except the early context return marks the entry
							// finished, which lets enqueue replace failed entries.
							uploadAttachment.setIsUploaded(1);
						}

						@Override
						public void onProgress(int progress, int total) {
							for (UploadListener listener : listeners) {
								if (listener != null) {
									listener.onUploadProgress(uploadAttachment, progress, total);
								}
							}
						}
					});

					uploadTask.executeOnExecutor(executor);
				} else {
					// A missing local file cannot be uploaded, so listeners get onUploadSkipped
					// instead of a start.
					for (UploadListener listener : listeners) {
						if (listener != null) {
							listener.onUploadSkipped(uploadAttachment);
						}
					}
					// 获取不到录音文件，先删除记录
					if (!TextUtils.isEmpty(uploadAttachment.getId()) && uploadAttachment.getFrom() == ExtraConstants.FROM_NOTE) {
						Note note = NoteDao.getInstance(context).getNote(uploadAttachment.getId());
						if (note!=null) {
							ArrayList<Attachment> datas=note.getAttachment();
							for (Attachment att:datas) {
								// Unlike the success path, this lookup uses the id exactly as
								// given, with no fallback for prefixed ids.
								if (att.getAttachmentType()==26&&att.getAtt_voice()!=null&&TextUtils.equals(att.getAtt_voice().getLocal_Path(), attVoice.getLocal_Path())) {
									datas.remove(att);
									note.setAttachment(datas);
									NoteDao.getInstance(context).updateNote(note);
									NoteSearcher.getInstance(context).deleteNote(note.getCid(), null);
									break;
								}
							}
						}

					}
					// The entry leaves the queue without being marked, so getUploadStatus returns
					// -1 for it.
					uploadQueue.remove(uploadAttachment);
				}
			}
		}
	}

	/**
	 * Callbacks run in this order: onUploadStart before the task executes, onUploadProgress while
	 * it runs, then exactly one of onUploadSuccess or onUploadFailure. onUploadSkipped replaces
	 * all of them when the local file does not exist.
	 */
	public interface UploadListener {
		void onUploadStart(UploadAttachment uploadAttachment);

		void onUploadProgress(UploadAttachment uploadAttachment, int progress, int total);

		void onUploadSuccess(UploadAttachment uploadAttachment);

		void onUploadFailure(UploadAttachment uploadAttachment);

		void onUploadSkipped(UploadAttachment uploadAttachment);
	}

}
