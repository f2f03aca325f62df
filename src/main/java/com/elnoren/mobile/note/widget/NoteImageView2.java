/*
 * Shows one image of a note as a list item. It sizes the image view from the picture's pixel size,
 * loads either the local file or the stored thumbnail through Glide, and shows a progress or retry
 * panel over non-local images that have a local file but no uploaded URL. Upload events reach the
 * view through a listener that is registered with UploadManager while the window is visible and
 * the view is not local. setNote and setLocal are expected to run before setNoteImage, which reads
 * both. Clicks and long clicks on the image and on the whole item go to ContentItemListener with
 * the stored position.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.manager.UploadManager;
import com.elnoren.mobile.note.ContentItemListener;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteImageWrapper;
import com.elnoren.mobile.note.dao.NoteImageDao;
import com.elnoren.core.util.DisplayUtil;
import com.gartetor.util.ScreenUtil;
import com.gartetor.util.ToastUtils2;

import java.io.File;

public class NoteImageView2 extends LinearLayout implements View.OnClickListener {

	private NoteImage noteImage;

	private boolean editMode = false;
	private ImageView imageView;
	public TextView progressText;
	public View container,reloadView;
	
	private ContentItemListener contentListener;
	private int position;
    public Note note;
    /**
     * When true, the view never registers for upload events and setNoteImage never shows the retry
     * panel.
     */
    private boolean local;
    private Handler handler = new Handler();
    /**
     * Kept in step with onAttachedToWindow and onDetachedFromWindow, and read by every upload
     * callback.
     */
    private boolean attached;
    /**
     * UploadManager sends every upload's events to this one listener, so each callback matches the
     * wrapper to this view by note cid and local path before it changes the panel. A callback
     * returns early only when the view is both detached and local.
     */
    private UploadManager.UploadStateListener uploadListener = new UploadManager.UploadStateListener() {
		@Override
		public void onImageTooLarge(final NoteImageWrapper wrapper) {
			if (!attached && local) {
				return;
			}
			if (wrapper.getNoteImage() == null) {
				return;
			}
			if (TextUtils.equals(wrapper.getCid(), note.getCid()) 
					&& TextUtils.equals(wrapper.getNoteImage().getLocalPath(), noteImage.getLocalPath())) {
                progressText.setVisibility(View.VISIBLE);
                reloadView.setClickable(true);
                progressText.setText("上传失败，点击重新上传");
                ToastUtils2.showToast(getContext(),"图片过大，请裁剪后上传");
			}
		}

		@Override
		public void onUploadError(NoteImageWrapper wrapper) {
			if (!attached && local) {
				return;
			}
			if (wrapper.getNoteImage() == null) {
				return;
			}
			if (TextUtils.equals(wrapper.cid, note.getCid()) 
					&& TextUtils.equals(wrapper.getNoteImage().getLocalPath(), noteImage.getLocalPath())) {
                reloadView.setClickable(true);
                progressText.setText("上传失败，点击重新上传");
			}
		}
		
		@Override
		public void onUploadFailed(NoteImageWrapper wrapper) {
			if (!attached && local) {
				return;
			}
			if (wrapper.getNoteImage() == null) {
				return;
			}
			if (TextUtils.equals(wrapper.cid, note.getCid()) 
					&& TextUtils.equals(wrapper.getNoteImage().getLocalPath(), noteImage.getLocalPath())) {
                progressText.setVisibility(View.VISIBLE);
                reloadView.setClickable(true);
                progressText.setText("上传失败，点击重新上传");
			}
		}
		@Override
		public void onUploadSuccess(NoteImageWrapper wrapper) {
			if (!attached && local) {
				return;
			}
			if (wrapper.getNoteImage() == null) {
				return;
			}
			if (TextUtils.equals(wrapper.cid, note.getCid()) 
					&& TextUtils.equals(wrapper.getNoteImage().getLocalPath(), noteImage.getLocalPath())) {
                reloadView.setVisibility(View.GONE);
                reloadView.setClickable(false);
                // Replaces the held image with the record that NoteImageDao returns for its code,
                // so later reads use the stored copy rather than the one passed to setNoteImage.
                NoteImage rnImage = NoteImageDao.getInstance(getContext()).getByCode(noteImage.getCode());
                noteImage = rnImage;
			}
		}
		@Override
		public void onUploadStart(NoteImageWrapper wrapper) {
			if (!attached && local) {
				return;
			}
			if (wrapper.getNoteImage() == null) {
				return;
			}
			// Unlike the other callbacks, this one does not compare the wrapper. It asks
			// UploadManager whether this view's own image is uploading. It shows 0% only if the
			// stored record has no URL yet, and otherwise hides the panel.
			if(UploadManager.getInstance(getContext()).isUploading(new NoteImageWrapper(note.getCid(),noteImage))) {
				NoteImage rnImage = NoteImageDao.getInstance(getContext()).getByCode(noteImage.getCode());
				if(TextUtils.isEmpty(rnImage.getImgUrl())){
					reloadView.setClickable(false);
	                progressText.setText(0+"%");
	                reloadView.setVisibility(View.VISIBLE);
				}else {
					reloadView.setVisibility(View.GONE);
				}
			}
		}
		
		@Override
        public void onUploadProgress(final NoteImageWrapper wrapper, final long curret, final long total) {
			if (!attached && local) {
				return;
			}
			// Only the progress callback is posted through the Handler created with the view. The
			// matching and the text update run later, on that Handler's thread.
			handler.post(new Runnable() {
                @Override
                public void run() {
    				if (wrapper.getNoteImage() == null) {
    					return;
    				}
    				if (TextUtils.equals(wrapper.getCid(), note.getCid()) 
    						&& TextUtils.equals(wrapper.getNoteImage().getLocalPath(), noteImage.getLocalPath())) {
                        reloadView.setClickable(false);
                        // Integer percentage in long arithmetic. For example, curret 512 and total
                        // 2048 give 51200 / 2048 = 25, shown as "25%".
                        progressText.setText(String.valueOf(curret * 100 / total) + "%");
    				}
                }
            });
		};
	};
    
	/**
	 * Widest size an image may take. On a 1080 px screen at density 3, this is 1080 - 90 = 990 px.
	 */
	private int maxWidth = ScreenUtil.getScreenWidth(getContext()) - ScreenUtil.dp2px(getContext(), 30.0f);
	
	public NoteImageView2(Context context) {
		this(context, null);
	}

	public NoteImageView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	private void initViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.item_note_img_new,
				this);
		imageView = (ImageView) findViewById(R.id.ivImage);
		container = findViewById(R.id.rl_container);
		reloadView = findViewById(R.id.ll_reload);
		progressText = (TextView) findViewById(R.id.tv_process);
		reloadView.setVisibility(View.GONE);
		imageView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (contentListener != null) {
					return contentListener.onImageLongClick(noteImage, position);
				}
				return false;
			}
		});
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (contentListener != null) {
					contentListener.onImageClick(noteImage, position);
				}
			}
		});
		setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (contentListener != null) {
					return contentListener.onImageItemLongClick(noteImage, position);
				}
				return false;
			}
		});
		// Disables the panel and shows 0% before starting the upload, so more taps are ignored
		// until a failure callback makes the panel clickable again.
		reloadView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reloadView.setClickable(false);
	            progressText.setText(0+"%");
				UploadManager.getInstance(getContext()).upload(
						new NoteImageWrapper(note.getCid(), noteImage));
			}
		});
		setOnClickListener(this);
	}
    
    /**
     * Ties listener registration to window visibility, so a hidden window stops getting upload
     * events. Local views never register.
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		if (!local) {
			if (visibility == View.VISIBLE) {
				UploadManager.getInstance(getContext()).addListener(uploadListener);
			} else {
				UploadManager.getInstance(getContext()).removeListener(uploadListener);
			}
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		attached = true;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		attached = false;
	}
	
    public void setLocal(boolean local) {
    	this.local = local;
	}

	/**
	 * A null image only clears the field and leaves the previous picture and sizes in place.
	 */
	public void setNoteImage(NoteImage noteImage) {
		this.noteImage = noteImage;
		if (this.noteImage == null) {
			return;
		}
		reloadView.setVisibility(View.GONE);
		imageView.setClickable(true);
		imageView.setBackgroundResource(R.drawable.ic_default_image_bg);
		File localFile = null;
		if (!TextUtils.isEmpty(noteImage.getLocalPath())) {
			localFile = new File(noteImage.getLocalPath());
		}
		if (localFile != null && localFile.isFile()) {
			// Non-local images with no URL show the panel first, then check the stored record by
			// code. If the record already has a URL, the panel is hidden. Otherwise it shows 0%
			// while an upload runs, or the failure text with tapping enabled when no upload is
			// running.
			if (TextUtils.isEmpty(noteImage.getImgUrl()) && !local) {
                reloadView.setVisibility(View.VISIBLE);
				if(UploadManager.getInstance(getContext()).isUploading(new NoteImageWrapper(note.getCid(),noteImage))) {
					NoteImage rnImage = NoteImageDao.getInstance(getContext()).getByCode(this.noteImage.getCode());
					if(!TextUtils.isEmpty(rnImage.getImgUrl())){
						reloadView.setVisibility(View.GONE);
					}else {
						reloadView.setClickable(false);
		                progressText.setText(0+"%");
					}
				}else {
					NoteImage rnImage = NoteImageDao.getInstance(getContext()).getByCode(this.noteImage.getCode());
					if(!TextUtils.isEmpty(rnImage.getImgUrl())){
						reloadView.setVisibility(View.GONE);
					}else {
		                progressText.setText("上传失败，点击重新上传");
		                reloadView.setClickable(true);
					}
				}
			}
			Point imgSize = readImageSize(localFile.getPath());
			ViewGroup.LayoutParams params = imageView.getLayoutParams();
			// Images at least a third of maxWidth wide are scaled to maxWidth. With maxWidth 990,
			// a 1980x1000 image gets h = 990 / 1980 * 1000 = 500. If the maximum height were 400,
			// h would become 400 and w = 400 / 1000 * 1980 = 792. Narrower images, such as
			// 200x300, keep their own pixel size.
			if (imgSize.x >= maxWidth / 3) {
				int h = (int) ((float) maxWidth / imgSize.x * imgSize.y);
				boolean corped = false;
				if (h > DisplayUtil.getMaxImageHeight()) {
					h = DisplayUtil.getMaxImageHeight();
					corped = true;
				}
				// A very wide, thin image can round to zero, for example 990 / 5000 * 1 = 0.198 →
				// 0, so the height is raised to 1.
				if (h == 0) {
					h = 1;
				}
				if (corped) {
					int w = (int) ((float) h / imgSize.y * imgSize.x);
					if (w == 0) {
						w = 1;
					}
					// Only the cropped case rewrites imgSize. The Glide override below then
					// decodes at the shown size, while the uncropped wide case keeps the original
					// pixel size.
					imgSize.x = w;
					imgSize.y = h;
					if (params == null) {
						params = new ViewGroup.LayoutParams(w, h);
					} else {
						params.width = w;
						params.height = h;
					}
				} else {
					// Uncropped wide images fill the parent's width and take the computed height.
					if (params == null) {
						params = new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.FILL_PARENT, h);
					} else {
						params.width = ViewGroup.LayoutParams.FILL_PARENT;
						params.height = h;
					}
				}
			} else {
				if (params == null) {
					params = new ViewGroup.LayoutParams(imgSize.x, imgSize.y);
				} else {
					params.width = imgSize.x;
					params.height = imgSize.y;
				}
			}
			imageView.setLayoutParams(params);
			RequestOptions options = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL)
					.placeholder(R.drawable.ic_topic_image_border)
					.fallback(R.drawable.ic_default_image_bg)
					.error(R.drawable.ic_default_image_bg)
					.override(imgSize.x, imgSize.y)
					.dontAnimate();
			Glide.with(getContext()).asBitmap().load(localFile).apply(options).into(imageView);
		}else {
			// There is no local file, so the image is not clickable. Without a thumbnail, an empty
			// placeholder is shown, sized maxWidth by a third of the screen height.
			imageView.setClickable(false);
			if(noteImage.getLitimg() == null){
				imageView.setImageBitmap(null);
				imageView.setBackgroundResource(R.drawable.ic_default_image_bg);
				ViewGroup.LayoutParams params = imageView.getLayoutParams();
				params.height = ScreenUtil.getScreenHeight(getContext()) / 3;
				params.width = maxWidth;
				imageView.setLayoutParams(params);
				return;
			}
			// Same sizing rules as the local branch, driven by the thumbnail's stored width and
			// height instead of the decoded file bounds.
			Point imgSize = new Point(noteImage.getLitWidth(), noteImage.getLitHeight());
			ViewGroup.LayoutParams params = imageView.getLayoutParams();
			if (imgSize.x >= maxWidth / 3) {
				int h = (int) ((float) maxWidth / imgSize.x * imgSize.y);
				boolean corped = false;
				if (h > DisplayUtil.getMaxImageHeight()) {
					h = DisplayUtil.getMaxImageHeight();
					corped = true;
				}
				if (h == 0) {
					h = 1;
				}
				if (corped) {
					int w = (int) ((float) h / imgSize.y * imgSize.x);
					if (w == 0) {
						w = 1;
					}
					imgSize.x = w;
					imgSize.y = h;
					if (params == null) {
						params = new ViewGroup.LayoutParams(w, h);
					} else {
						params.width = w;
						params.height = h;
					}
				} else {
					if (params == null) {
						params = new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.FILL_PARENT, h);
					} else {
						params.width = ViewGroup.LayoutParams.FILL_PARENT;
						params.height = h;
					}
				}
			} else {
				if (params == null) {
					params = new ViewGroup.LayoutParams(imgSize.x, imgSize.y);
				} else {
					params.width = imgSize.x;
					params.height = imgSize.y;
				}
			}
			imageView.setLayoutParams(params);
			RequestOptions options = RequestOptions
					.diskCacheStrategyOf(DiskCacheStrategy.ALL)
                	.placeholder(R.drawable.ic_topic_image_border)
					.error(R.drawable.ic_default_image_bg)
					.fallback(R.drawable.ic_default_image_bg)
					.override(imgSize.x, imgSize.y)
					.dontAnimate();
			Glide.with(getContext()).asBitmap().load(noteImage.getLitimg()).apply(options).into(imageView);
		}
	}

	/**
	 * Decodes only the header, so no pixels are allocated. On a decode error, BitmapFactory
	 * reports -1 for both sides.
	 */
	private Point readImageSize(String filename) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filename, options);
		return new Point(options.outWidth, options.outHeight);
	}

	public void setEditMode(boolean editMode) {
		if (this.editMode != editMode) {
			this.editMode = editMode;
		}
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}


	/**
	 * Click on the whole item, as opposed to the image view's own click listener set in initViews.
	 */
	@Override
	public void onClick(View v) {
		if (contentListener != null) {
			contentListener.onImageItemClick(noteImage, position);
		}
	}

	public void setContentItemListener(ContentItemListener contentListener) {
		this.contentListener = contentListener;
	}

    public NoteImage getNoteImage() {
        return noteImage;
    }
    
    public void setNote(Note note) {
		this.note = note;
	}
}
