/*
 * Shows a note's video attachment in one of two layouts, a compact row with icon, title and size,
 * or an expanded cover image sized from the cover URL, and mirrors the video's upload state.
 * refreshView draws the attachment, wires tap-to-play and the delete button, then calls
 * refreshUploadState, which asks VideoUploadManager for a status only while the video has no
 * object id. While the window is visible the view listens to the manager, and each event is
 * matched to this view by origin, id and local file path before the show* methods update progress,
 * success or failure. setExpend, setCurrentId and setFrom set state those steps read, so they
 * belong before refreshView.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import androidx.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.AttachmentView;
import com.elnoren.mobile.chat.manager.VideoUploadManager;
import com.elnoren.mobile.group.UploadAttachment;
import com.elnoren.mobile.note.bean.AttVideo;
import com.elnoren.mobile.note.ui.NoteConstants;
import com.elnoren.mobile.note.ui.VideoViewActivity;
import com.gartetor.util.FileDownloader;
import com.gartetor.util.ScreenUtil;
import com.gartetor.util.StringUtils2;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class NoteVideoAttachmentView extends AttachmentView implements View.OnClickListener{

	protected View rootView;
	private Context context;
	private LayoutInflater inflater;
	private ImageView iconImage;
	private ImageView removeButton;
	private TextView sizeText;
	private TextView sizeTextExpend;
	/**
	 * Progress ring of the compact layout; the one below is its twin inside the expanded layout.
	 */
	VoicePlayProgressView progressView;
	VoicePlayProgressView progressViewExpend;
	/**
	 * Tappable retry area of the compact layout; it is clickable only in the failed and
	 * not-uploaded states, where a tap re-queues the upload through onClick.
	 */
	View processLayout;
	private View expendLayout;
	private View processLayoutExpend;
	TextView processText;
	private TextView processTextExpend;
	private View rootContainer;
	private TextView timeText;
	private ImageView coverView;
	private TextView titleText;
	private View rightLayout;
	private TextView hiddenProcessText;
	/**
	 * Picks which of the two layouts refreshView, refreshUploadState and the show* methods update;
	 * false until setExpend is called.
	 */
	private boolean expend;
	/**
	 * Origin code handed to VideoUploadManager and compared with each upload event's getFrom(), so
	 * events for the same video from another origin are ignored.
	 */
	private int from;
	/**
	 * Landscape cover size in pixels, set once in bindViews from the screen width.
	 */
	private int coverWidth;
	private int coverHeight;
	/**
	 * Cover design ratio 690:460 used to derive coverHeight from coverWidth; designWidth + 120
	 * also serves as the fixed portrait cover height in computeCoverSize.
	 */
	private static float designWidth = 690f;
	private static float designHeight = 460f;
	/**
	 * Id used to match upload events; it may carry NoteConstants.ID_PREFIX, which
	 * matchesAttachment strips when only one side has it.
	 */
	private String currentId;
	
	public NoteVideoAttachmentView(Context context) {
		super(context);
		init(context);
	}

	public NoteVideoAttachmentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}


	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		// The listener is registered only while the window is visible and removed otherwise, so
		// the VideoUploadManager singleton does not keep driving a hidden or detached view.
		if(visibility == View.VISIBLE){
			VideoUploadManager.getInstance(getContext()).addListener(uploadListener);
		}else{
			VideoUploadManager.getInstance(getContext()).removeListener(uploadListener);
		}
	}


	/**
	 * Compares currentId with the event's id, treating a value with NoteConstants.ID_PREFIX as
	 * equal to the same value without it: an id of the prefix followed by 42 matches a plain 42,
	 * while two prefixed or two plain ids must be equal as they stand.
	 */
	private boolean matchesAttachment(UploadAttachment attachRecord) {
		if(attachRecord == null){
			return false;
		}
		if(!currentId.startsWith(NoteConstants.ID_PREFIX)&& !attachRecord.getId().startsWith(NoteConstants.ID_PREFIX)){
			return StringUtils2.isEqual(currentId, attachRecord.getId());
		}else if(currentId.startsWith(NoteConstants.ID_PREFIX)&& attachRecord.getId().startsWith(NoteConstants.ID_PREFIX)){
			return StringUtils2.isEqual(currentId, attachRecord.getId());
		}else if(currentId.startsWith(NoteConstants.ID_PREFIX)){
			return StringUtils2.isEqual(currentId.replaceFirst(NoteConstants.ID_PREFIX, ""), attachRecord.getId());
		}else if(attachRecord.getId().startsWith(NoteConstants.ID_PREFIX)){
			return StringUtils2.isEqual(attachRecord.getId().replaceFirst(NoteConstants.ID_PREFIX, ""), currentId);
		}
		return false;
	}

	@Override
	public void refreshView() {
		// Anything other than attachment types 29 and 28 with a video body collapses the whole
		// view; refreshUploadState sets it visible again on the next valid refresh.
		if (attachment == null || (attachment.getAttachmentType() != 29 
				&& attachment.getAttachmentType() != 28)
				|| attachment.getAtt_video() == null) {
			rootView.setVisibility(View.GONE);
			return;
		}
		final AttVideo video = attachment.getAtt_video();
		// Icon and title belong to the compact row only; the expanded layout shows the cover,
		// duration and its own size text instead.
		if(!expend){
			iconImage.setImageResource(R.drawable.icon_att_video);
			if(StringUtils2.isBlank(video.getFileTitle())){
				titleText.setVisibility(View.GONE);
			}else{
				titleText.setText(video.getFileTitle());
				titleText.setVisibility(View.VISIBLE);
			}
		}
		sizeText.setText(formatSize(video.getFileLength()));
		sizeText.setVisibility(View.VISIBLE);
		if(expend){
			timeText.setText(formatDuration(video));
			sizeTextExpend.setText(formatSize(video.getFileLength()));
			// computeCoverSize also sets the container's height and centres it, so it must run
			// before the image load that uses the returned size.
			Point pt = computeCoverSize(attachment.getAtt_video());
			com.bumptech.glide.request.RequestOptions options = com.bumptech.glide.request.RequestOptions.diskCacheStrategyOf(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
					.placeholder(R.drawable.bg_img_default)
					.error(R.drawable.bg_img_default)
					.fallback(R.drawable.bg_img_default);
			// The decode size is forced only when the screen-based cover size is positive, which
			// holds on any screen wider than 30 dp.
			if(coverWidth >0 && coverHeight >0){
				options.override(pt.x, pt.y);
			}
			options.dontAnimate();
		
			ViewGroup.LayoutParams vlp = coverView.getLayoutParams();
			vlp.height = pt.y;
			vlp.width = pt.x;
			com.gartetor.util.ActivityUtils.loadImage(getContext(), attachment.getAtt_video().getCoverUrl(), coverView, options);
		}else{
			if(!TextUtils.isEmpty(video.getCoverUrl())){
				com.gartetor.util.ActivityUtils.loadImage(context, video.getCoverUrl(), iconImage, R.drawable.bg_circle_border_f4f5f6);
			}
		}
		setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Taps within 1000 ms of the previous one are dropped so the player is not opened
				// twice.
				if (CommonUtils.isFastClick(1000)) {
					return;
				}
				// The mobile-data prompt appears only for a video already on the server (either
				// object id set) larger than 2 MiB, 2,097,152 bytes; local or smaller videos open
				// straight away.
				if (FileDownloader.isMobileNetwork(context)
						&& (!StringUtils2.isEmpty(video.getObjectId()) 
								||!StringUtils2.isEmpty(video.getObjectId2()))
						&& video.getFileLength() > 2 * 1024 * 1024) {
					// 没有WIFI网络并且视频文件超过2M就给予用户提示
					showMobileDataWarning();
				} else {
					openVideoPlayer();
				}
			}
		});
		
		// Runs after the click wiring on every refresh, and is also what makes rootView visible
		// again.
		refreshUploadState();
		
		// deleteMode 1 shows the remove button behind a confirm dialog; any other value hides it
		// and drops its listener.
		if (deleteMode == 1) {
			removeButton.setVisibility(View.VISIBLE);
			removeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v){
					confirmDelete();
				}
			});
		} 
		else {
			removeButton.setVisibility(View.GONE);
			removeButton.setOnClickListener(null);
		}
	}

	private String formatDuration(final AttVideo video) {
		// The stored length is read as seconds unless it is over 200 per megabyte of file, in
		// which case it is taken as milliseconds already: 60 for a 10 MB file gives 6 per MB, so
		// it becomes 60000 ms and prints 01:00, while 60000 for the same file gives 6000 per MB
		// and is kept. A zero file length with a positive duration divides by 0f, gives Infinity
		// and leaves the value as stored.
		long duration = video.getVideoLength();
		if(!(duration / (video.getFileLength() / 1024f / 1024f) > 200)){
			duration *= 1000;
		}
		
		SimpleDateFormat df;
		// HH:mm:ss is used from one hour (3,600,000 ms) upward and mm:ss below it.
		if(duration >= 3600000){
			df = new SimpleDateFormat("HH:mm:ss");
		}else{
			df = new SimpleDateFormat("mm:ss");
		}
		// The duration is formatted as an instant after the epoch, so GMT keeps the local zone
		// offset from being added to the hours.
		df.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
		return df.format(duration);
	}

	/**
	 * removeAttachment runs only from the positive button; cancelling leaves the attachment in
	 * place.
	 */
	private void confirmDelete() {
		ConfirmDialog dialog = new ConfirmDialog(context);
		dialog.setMessage(R.string.delete_attachemt_message); 
		dialog.setNegativeButton(R.string.comment_cancle, null);
		dialog.setPositiveButton(R.string.common_delete,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						removeAttachment();
					}
				});
		dialog.show();
	}
	
	public View getRlcontainer() {
		return rootContainer;
	}

	/**
	 * The layout is inflated with no parent, which drops its root layout params, so it is added
	 * with explicit match-parent width and wrap-content height.
	 */
	private void init(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		rootView = inflater.inflate(R.layout.view_attachment_newvideo_file, null);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT, 
				FrameLayout.LayoutParams.WRAP_CONTENT );
		addView(rootView, params);
		bindViews(rootView);
	}

	private void bindViews(View rootView) {
		removeButton = (ImageView) rootView.findViewById(R.id.iv_remove);
		sizeText = (TextView) rootView.findViewById(R.id.tvSize);
		sizeTextExpend = (TextView) rootView.findViewById(R.id.tvSize_expend);
		rootContainer = rootView.findViewById(R.id.rlcontainer);
		rightLayout = rootView.findViewById(R.id.rlRight);
		expendLayout = rootView.findViewById(R.id.rl_expend);
		progressView = (VoicePlayProgressView) rootView.findViewById(R.id.vPlayProgressView);
		progressViewExpend = (VoicePlayProgressView) rootView.findViewById(R.id.vPlayProgressView_expend);
		processText = (TextView) rootView.findViewById(R.id.tv_process);
		processTextExpend = (TextView) rootView.findViewById(R.id.tv_process_expend);
		processLayout = rootView.findViewById(R.id.rl_process);
		processLayoutExpend = rootView.findViewById(R.id.rl_process_expend);
		processLayout.setVisibility(View.GONE);
		processLayout.setOnClickListener(this);
		processLayout.setClickable(false);
		processLayoutExpend.setOnClickListener(this);
		processLayoutExpend.setClickable(false);
		processLayoutExpend.setVisibility(View.GONE);
		coverView = (ImageView) rootView.findViewById(R.id.videoCover);
		timeText = (TextView) rootView.findViewById(R.id.tvTime);
		iconImage = (ImageView) rootView.findViewById(R.id.ivImage);
		titleText = (TextView) rootView.findViewById(R.id.tvTitle);
		hiddenProcessText=(TextView)rootView.findViewById(R.id.tvProcess);
		hiddenProcessText.setVisibility(View.GONE);
		
		// Cover width is the screen width less 30 dp and height keeps the 690:460 ratio: a 1080 px
		// screen at density 3 gives 1080 - 90 = 990 wide and 990 / 690 * 460 = 660 high.
		coverWidth = ScreenUtil.getScreenWidth(getContext()) - ScreenUtil.dp2px(getContext(), 30);
		coverHeight = (int) (coverWidth / designWidth * designHeight);
		
		// At construction expend still holds its default false, so the compact layout is set up
		// here; setExpend repeats this switch with the chosen mode.
		if(expend){
			expendLayout.setVisibility(View.VISIBLE);
			rightLayout.setVisibility(View.GONE);
			processLayout.setVisibility(View.GONE);
			rootContainer.setBackgroundColor(Color.TRANSPARENT);
		}else{
			expendLayout.setVisibility(View.GONE);
			rightLayout.setVisibility(View.VISIBLE);
			processLayout.setVisibility(View.VISIBLE);
			rootContainer.setBackgroundResource(R.drawable.bg_circle_border_f4f5f6);
		}
	}
	
	protected String formatSize(long size) {
		// Integer maths keeps one truncated decimal: 1,572,864 bytes gives 1 MB and remainder
		// 524,288 * 10 / 1,048,576 = 5, so 1.5MB; 1536 bytes gives 1.5KB; anything under 1024
		// prints as bytes, such as 500B.
		long kb = size / 1024;
		if (kb > 0) {
			long mb = size / 1024 / 1024;
			if (mb > 0)
				return mb + "." + ((size % (1024 * 1024)) * 10 / (1024 * 1024))
						+ "MB";
			return kb + "." + ((size % 1024) * 10 / 1024) + "KB";
		} else
			return size + "B";
	}
	private void showMobileDataWarning() {
		ConfirmDialog dialog = new ConfirmDialog(context);
		dialog.setMessage(R.string.comment_no_wifi_message_without_size);
		dialog.setNegativeButton(R.string.cancel, null);
		dialog.setPositiveButton(R.string.continuation, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				openVideoPlayer();
			}
		});
		dialog.show();
	}

	private void openVideoPlayer() {
		Intent intent = new Intent(getContext(), VideoViewActivity.class);
		intent.putExtra("videoAttachment", attachment);
		getContext().startActivity(intent);
	}

	public void setCurrentId(String currentId) {
		this.currentId = currentId;
	}

	public void setFrom(int from) {
		this.from = from;
	}

	@RequiresApi(api = Build.VERSION_CODES.KITKAT)
	@Override
	public void onClick(View v) {
		// Both retry areas queue the same attachment under currentId and from, then the state is
		// redrawn from the manager's new status.
		if(v == processLayout){
			VideoUploadManager.getInstance(context).queueAttachment(attachment, currentId, from);
			refreshUploadState();
		}else if(v == processLayoutExpend){
			VideoUploadManager.getInstance(context).queueAttachment(attachment, currentId, from);
			refreshUploadState();
		}
	}

	
	/**
	 * Shows the ring in progress mode and keeps the area non-clickable so a running upload cannot
	 * be queued again.
	 */
	public void showUploadStart() {
		if(expend){
			progressViewExpend.setShowProgress(true);
			progressViewExpend.setImageResource(R.drawable.voice_upload_bg);
			processLayoutExpend.setVisibility(View.VISIBLE);
			processTextExpend.setVisibility(View.VISIBLE);
			processLayoutExpend.setClickable(false);
		}else{
			progressView.setShowProgress(true);
			progressView.setImageResource(R.drawable.voice_upload_bg);
			processLayout.setVisibility(View.VISIBLE);
			processText.setVisibility(View.VISIBLE);
			processLayout.setClickable(false);
		}
	}

	/**
	 * Restores the plain size text and gray colour and reloads the cover, since an uploaded video
	 * may now have a cover URL.
	 */
	public void showUploadSuccess() {
		if(expend){
			progressViewExpend.setShowProgress(false);
			sizeTextExpend.setText(formatSize(attachment.getAtt_video().getFileLength()));
			sizeTextExpend.setTextColor(0xFF999999);
			processTextExpend.setVisibility(View.INVISIBLE);
			processLayoutExpend.setVisibility(View.GONE);
			processLayoutExpend.setClickable(false);
			timeText.setText(formatDuration(attachment.getAtt_video()));
			Point pt = computeCoverSize(attachment.getAtt_video());
			
			com.bumptech.glide.request.RequestOptions options = com.bumptech.glide.request.RequestOptions.diskCacheStrategyOf(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
					.placeholder(R.drawable.bg_img_default)
					.error(R.drawable.bg_img_default)
					.fallback(R.drawable.bg_img_default);
			if(coverWidth >0 && coverHeight >0){
				options.override(pt.x, pt.y);
			}
			options.dontAnimate();
			ViewGroup.LayoutParams vlp = coverView.getLayoutParams();
			vlp.height = pt.y;
			vlp.width = pt.x;
			
			com.gartetor.util.ActivityUtils.loadImage(getContext(), attachment.getAtt_video().getCoverUrl(), coverView, options);
		}else{
			progressView.setShowProgress(false);
			sizeText.setText(formatSize(attachment.getAtt_video().getFileLength()));
			sizeText.setTextColor(0xFF999999);
			processLayout.setVisibility(View.GONE);
			processLayout.setClickable(false);
			if(!TextUtils.isEmpty(attachment.getAtt_video().getCoverUrl())){
				com.gartetor.util.ActivityUtils.loadImage(context, attachment.getAtt_video().getCoverUrl(), iconImage, R.drawable.bg_circle_border_f4f5f6);
			}
		}
	}

	public Point computeCoverSize(AttVideo video) {
		Point pt = new Point();
		// Without a cover URL the landscape size is used; otherwise the cover's own width and
		// height come from its rw and rh query parameters.
		if(video == null || StringUtils2.isEmpty(video.getCoverUrl())){
			pt.x = coverWidth;
			pt.y = coverHeight;
		}else{
			String query = video.getCoverUrl();
			
			int w=0,h=0;
			String s_w = Uri.parse(query).getQueryParameter("rw");
			String s_h = Uri.parse(query).getQueryParameter("rh");
			if(!TextUtils.isEmpty(s_w) && !TextUtils.isEmpty(s_h)){
				w = Integer.parseInt(s_w);
				h = Integer.parseInt(s_h);
			}
			
			// If either dimension is missing or zero the cover is made square, coverWidth by
			// coverWidth.
			if(w==0 || h==0){
				pt.x = coverWidth;
				pt.y = coverWidth;
			}else if(w >= h){
				pt.x = coverWidth;
				pt.y = coverHeight;
			}else if(w <h){
				// Portrait covers get a fixed height of designWidth + 120 (810 px), with the width
				// scaled by w/h. For example, rw=540 and rh=960 give 810 x 455. Equal nonzero
				// sides take the landscape size.
				pt.y = (int) (designWidth + 120);
				pt.x = (int) ((designWidth + 120) / h * w);
			}
		}
		
		// Besides returning the size, the container's height is set to the cover height and
		// centred horizontally, a side effect refreshView and showUploadSuccess both rely on.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) rootContainer.getLayoutParams();
		lp.height = pt.y;
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		
		return pt;
	}

	/**
	 * The failure state makes the retry area clickable so a tap re-queues the upload through
	 * onClick; the compact layout puts the message in the size text and hides the percent text.
	 */
	public void showUploadFailed() {
		if(expend){
			progressViewExpend.setShowProgress(false);
			progressViewExpend.setImageResource(R.drawable.voice_upload_refresh_bg);
			processTextExpend.setText("\u4e0a\u4f20\u5931\u8d25\uff01\u70b9\u51fb\u91cd\u65b0\u4e0a\u4f20");
			processTextExpend.setTextColor(0xFFFF3B30);
			processLayoutExpend.setVisibility(View.VISIBLE);
			processTextExpend.setVisibility(View.VISIBLE);
			processLayoutExpend.setClickable(true);
		}else{
			progressView.setShowProgress(false);
			progressView.setImageResource(R.drawable.voice_upload_refresh_bg);
			sizeText.setText("\u4e0a\u4f20\u5931\u8d25\uff01\u70b9\u51fb\u91cd\u65b0\u4e0a\u4f20");
			sizeText.setTextColor(0xFFFF3B30);
			processLayout.setVisibility(View.VISIBLE);
			processText.setVisibility(View.GONE);
			processLayout.setClickable(true);
		}
	}
	
	/**
	 * count is the amount sent and progress the total, both in bytes as formatSize reads them; the
	 * percent is count / progress * 100 truncated, so 524,288 of 2,097,152 shows 25%.
	 */
	public void updateUploadProgress(int count, int progress) {
		if (expend) {
			progressViewExpend.setShowProgress(true);
			progressViewExpend.setImageResource(R.drawable.voice_upload_bg);
			progressViewExpend.setMaxLength(progress);
			progressViewExpend.setCurLength(count);
			processTextExpend.setText(formatSize(count) + "/"+ formatSize(progress));
			processTextExpend.setTextColor(0xFF999999);
			processLayoutExpend.setVisibility(View.VISIBLE);
			processLayoutExpend.setVisibility(View.VISIBLE);
			// This percent replaces the sent/total size text set a few lines above, so the
			// expanded layout ends up showing only the percentage.
			processTextExpend.setText((int) ((double) count / progress * 100) + "%");
			processLayoutExpend.setClickable(false);
		} else {
			progressView.setShowProgress(true);
			progressView.setImageResource(R.drawable.voice_upload_bg);
			progressView.setMaxLength(progress);
			progressView.setCurLength(count);
			sizeText.setText(formatSize(count) + "/"+ formatSize(progress));
			sizeText.setTextColor(0xFF999999);
			processLayout.setVisibility(View.VISIBLE);
			processText.setVisibility(View.VISIBLE);
			processText.setText((int) ((double) count / progress * 100) + "%");
			processLayout.setClickable(false);
		}
	}


	private void refreshUploadState() 
	{
		rootView.setVisibility(View.VISIBLE);
		AttVideo att = attachment.getAtt_video();
		if(expend){
			// The manager is asked only while neither object id is set; a video with either id
			// counts as uploaded and just shows its size.
			if(StringUtils2.isEmpty(att.getObjectId2()) && StringUtils2.isEmpty(att.getObjectId())){
				int status = VideoUploadManager.getInstance(context).getUploadStatus(attachment, from, currentId);
				// Status 1 draws the same retry state as showUploadFailed, status 0 shows the
				// waiting text with no retry area, and any other status shows the not-uploaded
				// text with a clickable retry area.
				if (status == 1) {
					progressViewExpend.setImageResource(R.drawable.voice_upload_refresh_bg);
					processTextExpend.setText("\u4e0a\u4f20\u5931\u8d25\uff01\u70b9\u51fb\u91cd\u65b0\u4e0a\u4f20");
					processTextExpend.setTextColor(0xFFFF3B30);
					processLayoutExpend.setVisibility(View.VISIBLE);
					processLayoutExpend.setClickable(true);
				} else if (status == 0) {
					processLayoutExpend.setVisibility(View.GONE);
					processTextExpend.setVisibility(View.INVISIBLE);
					processTextExpend.setText("\u7b49\u5f85\u4e0a\u4f20");
					processTextExpend.setTextColor(0xFF999999);
					processLayoutExpend.setClickable(false);
				} else {
					processTextExpend.setText("\u672a\u4e0a\u4f20");
					processTextExpend.setTextColor(0xFFFF3B30);
					processTextExpend.setVisibility(View.INVISIBLE);
					progressViewExpend.setImageResource(R.drawable.voice_upload_refresh_bg);
					processLayoutExpend.setVisibility(View.VISIBLE);
					processLayoutExpend.setClickable(true);
				}
			}else{
				// The uploaded case also resets the compact row's size text even in expanded mode,
				// so switching back with setExpend(false) shows the size.
				processLayout.setVisibility(View.GONE);
				processLayout.setClickable(false);
				processLayoutExpend.setVisibility(View.GONE);
				processLayoutExpend.setClickable(false);
				sizeText.setText(formatSize(att.getFileLength()));
				sizeText.setVisibility(View.VISIBLE);
				sizeText.setTextColor(0xFF999999);
			}
		}else{
			if(StringUtils2.isEmpty(att.getObjectId2()) && StringUtils2.isEmpty(att.getObjectId())){
				int status = VideoUploadManager.getInstance(context).getUploadStatus(attachment, from, currentId);
				
				if (status == 1) {
					progressView.setImageResource(R.drawable.voice_upload_refresh_bg);
					sizeText.setText("\u4e0a\u4f20\u5931\u8d25\uff01\u70b9\u51fb\u91cd\u65b0\u4e0a\u4f20");
					sizeText.setTextColor(0xFFFF3B30);
					processLayout.setVisibility(View.VISIBLE);
					processText.setVisibility(View.GONE);
					processLayout.setClickable(true);
				} else if (status == 0) {
					processLayout.setVisibility(View.GONE);
					processText.setVisibility(View.GONE);
					sizeText.setText("\u7b49\u5f85\u4e0a\u4f20");
					sizeText.setTextColor(0xFF999999);
					processLayout.setClickable(false);
				} else {
					sizeText.setText("\u672a\u4e0a\u4f20");
					sizeText.setTextColor(0xFFFF3B30);
					processText.setVisibility(View.GONE);
					progressView.setImageResource(R.drawable.voice_upload_refresh_bg);
					processLayout.setVisibility(View.VISIBLE);
					processLayout.setClickable(true);
				}
			}else{
				processLayout.setVisibility(View.GONE);
				processLayout.setClickable(false);
				sizeText.setText(formatSize(att.getFileLength()));
				sizeText.setVisibility(View.VISIBLE);
				sizeText.setTextColor(0xFF999999);
			}
		}
	}

	private VideoUploadManager.UploadListener uploadListener = new VideoUploadManager.UploadListener() {
		
		@Override
		public void onUploadSuccess(UploadAttachment attachment) {
			// Events must match origin, id, attachment type and local file path; the local video
			// must also still lack an object id and keep a file path.
			if (attachment == null || attachment.getFrom() != from || !matchesAttachment(attachment))
				return;
			if (attachment.getAttachmentType() == NoteVideoAttachmentView.this.attachment.getAttachmentType() && StringUtils2.isEmpty(NoteVideoAttachmentView.this.attachment.getAtt_video().getObjectId()) 
					&& NoteVideoAttachmentView.this.attachment.getAtt_video().getFile_path() != null){
				if (attachment.getAttachment() != null){
					final AttVideo attVideo = attachment.getAttachment().getAtt_video();
					if(attVideo != null && !StringUtils2.isEmpty(attVideo.getFile_path()) && StringUtils2.isEqual(attVideo.getFile_path(), NoteVideoAttachmentView.this.attachment.getAtt_video().getFile_path())){
						// The uploaded video replaces the local one with its file path cleared, so
						// later success events for it no longer pass the file path check above.
						showUploadSuccess();
						attVideo.setFile_path(null);
						NoteVideoAttachmentView.this.attachment.setAtt_video(attVideo);
					}
				}
			}
		}

		@Override
		public void onUploadStart(UploadAttachment attachment) {
			if (attachment != null && attachment.getFrom() == from && matchesAttachment(attachment)) {
				if (attachment.getAttachmentType() == NoteVideoAttachmentView.this.attachment.getAttachmentType() && attachment.getAttachment()
						!= null) {
					final AttVideo video = attachment.getAttachment().getAtt_video();
					if (video != null && !StringUtils2.isEmpty(video.getFile_path())
							&& StringUtils2.isEqual(video.getFile_path(),
									NoteVideoAttachmentView.this.attachment.getAtt_video().getFile_path())) {
						showUploadStart();
					}
				}
			}
		}

		@Override
		public void onUploadFailed(UploadAttachment attachment) {
			if (attachment != null && attachment.getFrom() == from && matchesAttachment(attachment)) {
				if (attachment.getAttachmentType() == NoteVideoAttachmentView.this.attachment.getAttachmentType() && StringUtils2.isEmpty(NoteVideoAttachmentView.this.attachment.getAtt_video().getObjectId()) && StringUtils2.isEmpty(NoteVideoAttachmentView.this.attachment.getAtt_video().getObjectId2())
						&& attachment.getAttachment() != null) {
					final AttVideo video = attachment.getAttachment().getAtt_video();
					if (video != null && !StringUtils2.isEmpty(video.getFile_path())
							&& StringUtils2.isEqual(video.getFile_path(),
									NoteVideoAttachmentView.this.attachment.getAtt_video().getFile_path())) {
						showUploadFailed();
					}
				}
			}
		}

		@Override
		public void onProgress(UploadAttachment attachment, int progress, int count) {
			if (attachment != null && attachment.getFrom() == from && matchesAttachment(attachment)) {
				if (attachment.getAttachmentType() == NoteVideoAttachmentView.this.attachment.getAttachmentType() && StringUtils2.isEmpty(NoteVideoAttachmentView.this.attachment.getAtt_video().getObjectId()) && StringUtils2.isEmpty(NoteVideoAttachmentView.this.attachment.getAtt_video().getObjectId2())
						&& attachment.getAttachment() != null) {
					final AttVideo video = attachment.getAttachment().getAtt_video();
					if (video != null && !StringUtils2.isEmpty(video.getFile_path())
							&& StringUtils2.isEqual(video.getFile_path(),
									NoteVideoAttachmentView.this.attachment.getAtt_video().getFile_path())) {
						// The listener's progress argument is passed as the sent amount and its
						// count as the total of updateUploadProgress.
						updateUploadProgress(progress, count);
					}
				}
			}
		}

		@Override
		public void onFileMissing(UploadAttachment attachment) {
			// A missing file hides the view only when the event matches this attachment, by origin,
			// id and local file path like the other callbacks.
			if (attachment == null || attachment.getFrom() != from || !matchesAttachment(attachment)
					|| attachment.getAttachment() == null || attachment.getAttachment().getAtt_video() == null
					|| !StringUtils2.isEqual(attachment.getAttachment().getAtt_video().getFile_path(),
							NoteVideoAttachmentView.this.attachment.getAtt_video().getFile_path()))
				return;
			rootView.setVisibility(GONE);
		}
	};
	
	/**
	 * Call before refreshView: the layout switch happens here, but the content of the chosen
	 * layout is filled only on the next refresh.
	 */
	public void setExpend(boolean isExpendMode){
		this.expend = isExpendMode;
		if(this.expend){
			expendLayout.setVisibility(View.VISIBLE);
			rightLayout.setVisibility(View.GONE);
			processLayout.setVisibility(View.GONE);
			rootContainer.setBackgroundColor(Color.TRANSPARENT);
		}else{
			expendLayout.setVisibility(View.GONE);
			rightLayout.setVisibility(View.VISIBLE);
			processLayout.setVisibility(View.VISIBLE);
			rootContainer.setBackgroundResource(R.drawable.bg_circle_border_f4f5f6);
		}
	}
}
