/*
 * Posts a notice built from a NoticeUploadParam as one multipart request on a background thread
 * and returns the raw server text to a TaskListener. upload builds the URL from puid and uuid,
 * sends recipients both as id strings and as JSON lists, adds each non-empty setting and every
 * image, then executes the post. Images are either sent as the original file or decoded small,
 * scaled and JPEG-compressed in memory. The AsyncTask callbacks relay start, percent progress and
 * the final string to the listener, and cancellation aborts the post kept in the shared httpPost
 * field.
 */
package com.elnoren.mobile.notify;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.pref.ProgressMultipartEntity2;
import com.gartetor.common.ImageItem;
import com.gartetor.common.JsonParser;
import com.gartetor.task.TaskListener;
import com.gartetor.util.BitmapUtil;
import com.gartetor.util.FileDownloader;
import com.gartetor.util.StringUtil;
import com.elnoren.video.log.Logger2;
import com.tencent.smtt.sdk.CookieManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.util.EntityUtils;

public class NoticeUploadTask extends AsyncTask {

	/**
	 * Null until a status-200 body is read, so a null result marks a non-200 status or a caught
	 * I/O error.
	 */
	private String responseBody = null;
	/** 记录日志的标志 */
	private String logTag = this.getClass().getSimpleName().toString();
	/** 携带参数的多部件对象 */
	private ProgressMultipartEntity2 multipartEntity = null;
	/** 上传图片，显示上传进度 */
	private long contentLength;
	/** http client对象 */
	private HttpClient httpClient = null;
	/** post请求 */
	private HttpPost httpPost = null;

	/**
	 * Shorter-side pixel limit shared by the sampled decode and the scaling pass.
	 */
	private static final int MAX_IMAGE_DIMENSION = 1080;

	private boolean paused = false;
	/**
	 * Every listener call is behind a null check, so the task runs the same with no listener, only
	 * without reporting.
	 */
	private TaskListener callback = null;

	private Thread ownerThread = Thread.currentThread();

	/**
	 * The first execute argument must be a NoticeUploadParam; further arguments are ignored.
	 */
	@Override
	protected Object doInBackground(Object... params) {
		return upload((NoticeUploadParam) params[0]);
	}
	
	/**
	 * AsyncTask calls this on the UI thread with upload's result only when the task was not
	 * cancelled.
	 */
	@Override
	protected void onPostExecute(Object data) {
		deliverResult((String) data);
	}

	/**
	 * values[0] is the whole percent computed by the progress listener inside upload.
	 */
	@Override
	protected void onProgressUpdate(Object[] values) {
		reportProgress((Integer) values[0]);
	}
	
	@Override
	protected void onPreExecute() {
		if (callback != null) {
			callback.onPreExecute();
		}
	}

	/**
	 * Only the first param is used; the result is the body on status 200, a fixed JSON reply with
	 * result false when an image cannot be prepared, and null otherwise.
	 */
	protected String upload(NoticeUploadParam... params) {
		NoticeUploadParam param = params[0];
		String tocircles = param.getTocircles();
		String uid = param.getUid();
		String puid = param.getPuid();
		String touids = param.getTouids();
		String title = param.getTitle();
		String content = param.getContent();
		List<ImageItem> imageItems = param.getImageItems();
		String topuids = param.getTopuids();
		String uuid = param.getUuid();
		
		// Returns before any connection is made when the task was already cancelled.
		if (isCancelled()) {
			return null;
		}

		httpClient = new DefaultHttpClient();

		HttpParams httpParams = httpClient.getParams();
		// 40 seconds to connect and 30 seconds without data while reading; a timeout reaches the
		// IOException catch below.
		HttpConnectionParams.setConnectionTimeout(httpParams, 40000);
		HttpConnectionParams.setSoTimeout(httpParams, 30000);
		BasicHttpContext context = new BasicHttpContext();

		String url = ApiUrls.getNoticeUploadUrl(puid,uuid);

		httpPost = new HttpPost(url);
		FileDownloader.addDefaultHeaders(httpPost);
		// Besides the default headers, the post carries the CookieManager's cookies for this URL
		// and an explicit User-agent value from FileDownloader.
		String cookie = CookieManager.getInstance().getCookie(url);
		httpPost.addHeader("Cookie", cookie);
		httpPost.addHeader("User-agent", FileDownloader.USER_AGENT);


		try {

			// Progress is a whole percent of contentLength, e.g. 1536000 of 3072000 bytes written
			// gives 50.
			multipartEntity = new ProgressMultipartEntity2(
					new ProgressMultipartEntity2.ProgressListener() {
						@Override
						public void onProgress(long num) {
							publishProgress((int) (((float) num / (float) contentLength) * 100));
						}
					});

			// 带消息参数
			if (!StringUtil.isEmpty(touids)) {
				multipartEntity.addPart("touids", toStringBody(touids));
			}
			// The users and tocc parts carry recipient lists as JSON and are gated only on
			// non-null, so an empty list is still sent.
			if (param.getMapList() != null) {
				multipartEntity.addPart("users", toStringBody(JsonParser.getInstance().toJson(param.getMapList())));
			}
			if (param.getToccList() != null) {
				multipartEntity.addPart("tocc", toStringBody(JsonParser.getInstance().toJson(param.getToccList())));
			}
			if (!StringUtil.isEmpty(topuids)) {
				multipartEntity.addPart("topuids", toStringBody(topuids));
			}
			if (!StringUtil.isEmpty(uid)) {
				multipartEntity.addPart("uid",toStringBody(uid));
			}
			if (!StringUtil.isEmpty(puid)) {
				multipartEntity.addPart("puid",toStringBody(puid));
			}
			if (!StringUtil.isEmpty(tocircles)) {
				multipartEntity.addPart("tocircles",toStringBody(tocircles));
			}
			// Only a null check guards these ids; their text form from +"" is sent unchanged.
			if(param.getTodeptids()!=null){
				multipartEntity.addPart("todeptids",toStringBody(param.getTodeptids()+""));
			}
			if(param.getTozhuantiids()!=null){
				multipartEntity.addPart("tozhuantiids",toStringBody(param.getTozhuantiids()+""));
			}
			if(!StringUtil.isEmpty(param.getTobbsids())){
				multipartEntity.addPart("tobbsids",toStringBody(param.getTobbsids().toString()));
			}
			if(!StringUtil.isEmpty(param.getToclazzids())){
				multipartEntity.addPart("toclazzids",toStringBody(param.getToclazzids().toString()));
			}
			if(!StringUtil.isEmpty(param.getTag())){
				multipartEntity.addPart("tag",toStringBody(param.getTag()));
			}
			if (!StringUtil.isEmpty(param.getMsg_show())) {
				multipartEntity.addPart("msg_show", toStringBody(param.getMsg_show()));
			}
			if (!StringUtil.isEmpty(param.getPush())) {
				multipartEntity.addPart("push", toStringBody(param.getPush()));
			}
			if (!StringUtil.isEmpty(title)) {
				multipartEntity.addPart("title", toStringBody(title));
			}
			if (!StringUtil.isEmpty(content)) {
				multipartEntity.addPart("content",toStringBody(content));
			}
			if(!StringUtil.isEmpty(param.getPcode())){
				multipartEntity.addPart("pcode",toStringBody(param.getPcode()));
			}
			if(!StringUtil.isEmpty(param.getSource_type())){
				multipartEntity.addPart("source_type", toStringBody(param.getSource_type()));
			}
			if (!StringUtil.isEmpty(param.getAttachments())) {
				multipartEntity.addPart("attachment",toStringBody(param.getAttachments()));
			}

			if(!StringUtil.isEmpty(param.getMoocUrl())){
				multipartEntity.addPart("moocUrl", toStringBody(param.getMoocUrl()));
			}


			//通知参数
			if(!StringUtil.isEmpty(param.getSend_msg_email()+"")){
				// Each setting is appended to "" before the check, so the text tested and the text
				// sent are the value's string form.
				multipartEntity.addPart("send_msg_email",toStringBody(param.getSend_msg_email()+""));
			}
			if(!StringUtil.isEmpty(param.getSend_msg_sms()+"")){
				multipartEntity.addPart("send_msg_sms",toStringBody(param.getSend_msg_sms()+""));
			}
			if(!StringUtil.isEmpty(param.getSend_msg_time()+"")){
				multipartEntity.addPart("send_msg_time",toStringBody(param.getSend_msg_time()+""));
			}
			if(!StringUtil.isEmpty(param.getSend_email_time()+"")){
				multipartEntity.addPart("send_email_time",toStringBody(param.getSend_email_time()+""));
			}
			if(!StringUtil.isEmpty(param.getSend_msg_voice()+"")){
				multipartEntity.addPart("send_msg_voice",toStringBody(param.getSend_msg_voice()+""));
			}
			if(!StringUtil.isEmpty(param.getSend_voice_time()+"")){
				multipartEntity.addPart("send_voice_time",toStringBody(param.getSend_voice_time()+""));
			}
			if(!StringUtil.isEmpty(param.getSend_app_time()+"")){
				multipartEntity.addPart("send_app_time",toStringBody(param.getSend_app_time()+""));
			}
			if(!StringUtil.isEmpty(param.getSend_msg_app()+"")){
				multipartEntity.addPart("send_msg_app",toStringBody(param.getSend_msg_app()+""));
			}

			if (!StringUtil.isEmpty(param.getReplyFloor())) {
				multipartEntity.addPart("replyFloor", toStringBody(param.getReplyFloor()));
			}
			// Zero counts as no approval notice; any other id is sent as text.
			if(param.getApproveNoticeId()!=0){
				multipartEntity.addPart("approveNoticeId",toStringBody(param.getApproveNoticeId()+""));
			}
			// All images share the part name files. If any reduced image cannot be prepared, the
			// fixed failure reply is returned while nothing has been sent yet, since execute comes
			// later.
			if(imageItems!=null&&imageItems.size()>0){
				for (ImageItem item:imageItems){
					if(item.isUploadOriginal()){
						multipartEntity.addPart("files", new FileBody(new File(item.getImagePath())));
					}else{
						ContentBody imageBody = toImageBody(item.getImagePath());
						if(imageBody!=null){
							multipartEntity.addPart("files", imageBody);
						}else {
							return "{\"msg\":\"增加失败\",\"result\":false}";
						}
					}
				}
			}

			// Set after the last part and before execute, which writes the body and triggers the
			// progress callbacks that divide by it.
			contentLength = multipartEntity.getContentLength();
			httpPost.setEntity(multipartEntity);
			HttpResponse response = httpClient.execute(httpPost, context);
			int statusCode = response.getStatusLine().getStatusCode();

			// A non-200 reply is only logged with its status line, leaving the result null.
			if (statusCode == 200) {
				responseBody = EntityUtils.toString(response.getEntity());
			} else {
				Logger2.log(getClass().toString(),"url:" + url + " status:" + response.getStatusLine());
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
			// Aborting frees the connection after a failure; the method then returns the
			// still-null responseBody.
			httpPost.abort();
		} catch (IOException e) {
			e.printStackTrace();
			httpPost.abort();
		}

		return responseBody;
	}

	/**
	 * UTF-8 is a charset every Java runtime must support, so the lookup succeeds.
	 */
	private ContentBody toStringBody(String sb){
		StringBody body=null;
		try {
			body=new StringBody(sb,Charset.forName("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return body;
	}

	/**
	 * 将imagePath转换成一个httpentity
	 */
	private ContentBody toImageBody(String imagePath) {
		// Yields null when decoding runs out of memory or produces no bitmap, which upload turns
		// into its failure reply; otherwise the result is in-memory JPEG bytes named after the
		// file.
		Bitmap originalImage = null;
		try {
			// 生成bitmap
			originalImage = decodeSampledBitmap(imagePath);
		} catch (OutOfMemoryError e) {
			// The memory error is logged and swallowed here, so the failure reaches upload only as
			// a null body.
			Logger2.log("TopicUploadTask", "out of memory");
			return null;
		}
		Bitmap realImage = scaleBitmap(originalImage);
		if (null == realImage) {
			return null;
		}
		ByteArrayOutputStream baos = compressToJpeg(realImage);

		// The part's file name is the text after the last slash, e.g. "/sdcard/DCIM/IMG_1.jpg"
		// gives "IMG_1.jpg"; a path with no slash is used whole.
		String fileName = imagePath.substring(imagePath.lastIndexOf("/") + 1);
		ByteArrayBody bab = new ByteArrayBody(baos.toByteArray(), fileName);

		// The bitmap is recycled only after its bytes were copied into the body by toByteArray.
		realImage.recycle();

		try {
			baos.flush();
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bab;
	}

	/**
	 * Decodes bounds first, then decodes with a sample size of the shorter side divided by 1080. A
	 * 3024×4032 portrait photo gives 3024/1080 = 2; a 1920×1080 image keeps 1 because 1080 is not
	 * above the limit. BitmapFactory rounds other sizes down to a power of two, and an unreadable
	 * file leaves bounds at -1, sample size 1 and a null result.
	 */
	public Bitmap decodeSampledBitmap(String imagePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);

		int imageWidth = options.outWidth;
		int imageHeight = options.outHeight;

		int sampleSize = 1;
		if (imageHeight < imageWidth) {
			if (imageHeight > MAX_IMAGE_DIMENSION) {
				sampleSize = imageHeight / MAX_IMAGE_DIMENSION;
			}
		} else {
			if (imageWidth > MAX_IMAGE_DIMENSION) {
				sampleSize = imageWidth / MAX_IMAGE_DIMENSION;
			}
		}

		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		options.inPurgeable = true;
		options.inInputShareable = true;
		return BitmapFactory.decodeFile(imagePath, options);
	}

	/**
	 * Handles what sampling leaves too big, e.g. a shorter side of 1512 after halving 3024 goes to
	 * BitmapUtil with the 1080 limit, while 2160 halved to 1080 stays as is; a null input gives
	 * null.
	 */
	private Bitmap scaleBitmap(Bitmap originalImage) {
		if (null == originalImage) {
			return null;
		}

		int imageWidth = originalImage.getWidth();
		int imageHeight = originalImage.getHeight();
		Bitmap realImage = originalImage;

		// 缩放操作
		if (imageHeight < imageWidth) {
			if (imageHeight > MAX_IMAGE_DIMENSION) {
				realImage = BitmapUtil.scaleByHeight(realImage,
						MAX_IMAGE_DIMENSION);
			}
		} else {
			if (imageWidth > MAX_IMAGE_DIMENSION) {
				realImage = BitmapUtil.scaleByWidth(realImage,
						MAX_IMAGE_DIMENSION);
			}
		}

		return realImage;
	}

	/**
	 * Compresses at quality 60 into an in-memory stream that toImageBody copies and closes.
	 */
	private ByteArrayOutputStream compressToJpeg(Bitmap img) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		img.compress(Bitmap.CompressFormat.JPEG, 60, baos);
		return baos;
	}
	private static long getFileSize(String filePath) {
		File f = new File(filePath);
		if (f.exists()) {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(f);
				return fis.available();
			} catch (Exception ex) {
			}
		} else {
			Log.e("获取文件大小", "文件不存在!");
		}
		return 0;
	}
	
	
	
	protected void reportProgress(Integer... params) {
		if (callback != null) {
			callback.onUpdateProgress(params[0]);
		}
	}
	
	/**
	 * The listener receives the string first, then the result is logged, with null or empty marked
	 * as abnormal.
	 */
	protected void deliverResult(String data) {
		if (callback != null) {
			callback.onPostExecute(data);
		}
		if (StringUtil.isEmpty(data)) {
			Logger2.log("结果异常");
		} else {
			Logger2.log(data);
		}
	}
	
	/**
	 * After cancel, AsyncTask calls this in place of onPostExecute, so no result reaches the
	 * listener; the running request is aborted.
	 */
	@Override
	protected void onCancelled() {
		super.onCancelled();
		cancelRequest();
	}

	/**
	 * httpPost stays null until upload creates it, and an already aborted post is skipped;
	 * aborting ends the connection a running execute uses, so upload leaves through a catch block.
	 */
	public void cancelRequest() {
		try {
			if (httpPost != null) {
				if (!httpPost.isAborted()) {
					httpPost.abort();
				}
			}
		} catch (Exception e) {
			Logger2.log(" 中断线程异常");
		}

	}

	/**
	 * Must be set before execute for onPreExecute to reach the listener.
	 */
	public void setCallback(TaskListener callback) {
		this.callback = callback;
	}

	public boolean isPaused() {
		return paused;
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}
}
