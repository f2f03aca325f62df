/*
 * Sends a circle notice to the server as one multipart POST on a background thread and hands the
 * raw reply text to a TaskListener. doInBackground passes the NoticeUploadParam to upload. upload
 * builds the URL from puid, tocircles and uuid, adds each non-empty field as a UTF-8 text part and
 * each image as a file part, then runs the request. Images not marked for original upload are
 * decoded at reduced size, scaled and JPEG-compressed in memory first. Progress, the final string
 * and cancellation flow through the AsyncTask callbacks, and cancellation aborts the post held in
 * the shared httpPost field.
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

public class CircleNoticeUploadTask extends AsyncTask {

	/**
	 * Stays null unless a status-200 body is read, so a null result means a non-200 status or a
	 * caught I/O error, which deliverResult logs as an abnormal result.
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
	 * Pixel limit for the shorter image side, used both by the sampled decode and by the later
	 * scaling pass.
	 */
	private static final int MAX_IMAGE_DIMENSION = 1080;

	private boolean paused = false;
	/**
	 * Every listener call is behind a null check, so without a listener the upload still runs but
	 * reports nothing; set it before execute so onPreExecute reaches it.
	 */
	private TaskListener callback = null;

	private Thread ownerThread = Thread.currentThread();

	/**
	 * The first execute argument must be a NoticeUploadParam; any other type fails the cast on the
	 * worker thread.
	 */
	@Override
	protected Object doInBackground(Object... params) {
		return upload((NoticeUploadParam) params[0]);
	}
	
	/**
	 * AsyncTask calls this on the UI thread only when the task was not cancelled, passing upload's
	 * return value unchanged.
	 */
	@Override
	protected void onPostExecute(Object data) {
		deliverResult((String) data);
	}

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
	 * Returns the server body on status 200, a fixed JSON reply with result false when an image
	 * cannot be prepared, and null when cancelled before start, on a non-200 status or on an I/O
	 * failure.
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
		
		// Checking here, before any client exists, skips all network work when cancel came before
		// the background step began.
		if (isCancelled()) {
			return null;
		}

		httpClient = new DefaultHttpClient();

		HttpParams httpParams = httpClient.getParams();
		// Allows 40 seconds to connect and 30 seconds without data while reading; a timeout
		// surfaces as an IOException handled by the catch below.
		HttpConnectionParams.setConnectionTimeout(httpParams, 40000);
		HttpConnectionParams.setSoTimeout(httpParams, 30000);
		BasicHttpContext context = new BasicHttpContext();

		String url = ApiUrls.getCircleNoticeUploadUrl(puid,tocircles,uuid);

		httpPost = new HttpPost(url);
		FileDownloader.addDefaultHeaders(httpPost);
		// The request carries whatever cookies the CookieManager stores for this exact URL, on top
		// of the default headers.
		String cookie = CookieManager.getInstance().getCookie(url);
		httpPost.addHeader("Cookie", cookie);


		try {

			// The listener gets the bytes written so far and turns them into a whole percent of
			// contentLength, e.g. 512000 of 2048000 bytes gives 0.25 × 100 = 25, which
			// onProgressUpdate then receives on the UI thread.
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
			if (!StringUtil.isEmpty(topuids)) {
				multipartEntity.addPart("topuids", toStringBody(topuids));
			}
			if (!StringUtil.isEmpty(uid)) {
				multipartEntity.addPart("uid",toStringBody(uid));
			}
			if (!StringUtil.isEmpty(puid)) {
				multipartEntity.addPart("puid",toStringBody(puid));
			}
			// These two are checked only for null, and their text form from +"" is sent as is.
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
			if(!StringUtil.isEmpty(param.getCircleId())){
				multipartEntity.addPart("circleId", toStringBody(param.getCircleId()));
			}


			//通知参数
			if(!StringUtil.isEmpty(param.getTransfer())){
				multipartEntity.addPart("transfer",toStringBody(param.getTransfer()));
			}
			// Each notification setting is turned into text by appending "" before the emptiness
			// check, and that same text becomes the part value.
			if(!StringUtil.isEmpty(param.getSend_msg_email()+"")){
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
			// Sent only when topuids is non-empty; the value is the cc list serialized to JSON.
			if(!StringUtil.isEmpty(topuids)){
				multipartEntity.addPart("tocc", toStringBody(JsonParser.getInstance().toJson(param.getToccList())));
			}
			// Every image goes under the same part name files, so the server receives repeated
			// fields. If any reduced image cannot be prepared, upload returns the fixed failure
			// reply before the request is ever executed.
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

			// Read after the last part is added and before execute, because execute writes the
			// body and fires the progress callbacks that divide by this value.
			contentLength = multipartEntity.getContentLength();
			httpPost.setEntity(multipartEntity);
			HttpResponse response = httpClient.execute(httpPost, context);
			int statusCode = response.getStatusLine().getStatusCode();

			// Any other status only logs the URL and status line; responseBody stays null and that
			// null is returned.
			if (statusCode == 200) {
				responseBody = EntityUtils.toString(response.getEntity());
			} else {
				Logger2.log(getClass().toString(),"url:" + url + " status:" + response.getStatusLine());
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
			// Aborting releases the request's connection; responseBody is still null here, so the
			// caller receives null.
			httpPost.abort();
		} catch (IOException e) {
			e.printStackTrace();
			httpPost.abort();
		}

		return responseBody;
	}

	/**
	 * Every Java runtime must support UTF-8, so Charset.forName succeeds and the catch path does
	 * not occur for this charset.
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
		// Returns null when decoding runs out of memory or yields no bitmap, which upload turns
		// into its failure reply; otherwise the image is shrunk, JPEG-compressed in memory and
		// wrapped under its own file name.
		Bitmap originalImage = null;
		try {
			// 生成bitmap
			originalImage = decodeSampledBitmap(imagePath);
		} catch (OutOfMemoryError e) {
			Logger2.log("TopicUploadTask", "out of memory");
			// Asks the runtime to collect garbage so memory from the failed decode can be
			// reclaimed before upload returns.
			System.gc();
			return null;
		}
		Bitmap realImage = scaleBitmap(originalImage);
		if (null == realImage) {
			return null;
		}
		ByteArrayOutputStream baos = compressToJpeg(realImage);

		// Takes the text after the last slash, e.g. "a/b/pic.jpg" gives "pic.jpg"; with no slash
		// lastIndexOf returns -1 and the whole path is used.
		String fileName = imagePath.substring(imagePath.lastIndexOf("/") + 1);
		ByteArrayBody bab = new ByteArrayBody(baos.toByteArray(), fileName);

		// Recycled only after toByteArray has copied the JPEG bytes into the body, so the body no
		// longer depends on the bitmap.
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
	 * The first decode reads only the bounds; the sample size is the shorter side divided by 1080,
	 * e.g. 4000×3000 gives 3000/1080 = 2 and about 2000×1500. Square images take the width branch,
	 * sides up to 1080 keep size 1, and BitmapFactory rounds other values down to a power of two.
	 * An unreadable file leaves the bounds at -1, so the sample size stays 1 and the second decode
	 * returns null.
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
	 * Whole-factor sampling can leave the shorter side above 1080, e.g. 1500, so such a bitmap
	 * goes to BitmapUtil with the 1080 limit; a null input returns null, which toImageBody passes
	 * on.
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
	 * Quality 60 of 100; the whole JPEG stays in memory until toImageBody copies it out.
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
	 * Runs on the UI thread: the listener gets the string first, then a null or empty result is
	 * logged as abnormal and any other result is logged in full.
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
	 * After cancel, AsyncTask calls this instead of onPostExecute, so the listener never gets a
	 * result on this path; the open request is aborted here.
	 */
	@Override
	protected void onCancelled() {
		super.onCancelled();
		cancelRequest();
	}

	/**
	 * Public so callers can stop the request directly; httpPost is null until upload builds it,
	 * and an already aborted post is left alone. Aborting ends the connection an in-flight execute
	 * is using, so upload finishes through one of its catch blocks.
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
	 * Call before execute; the listener is read on the UI thread by each callback.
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
