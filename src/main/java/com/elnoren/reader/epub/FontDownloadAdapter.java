/*
 * Shows the downloadable fonts in a list and manages their downloads. Position 0 is a built-in
 * entry shown by name only. Later rows show a preview image picked by screen density and a
 * download icon whose visibility depends on a database record and the local file's size. Tapping
 * the icon starts or pauses a `FontDownloadTask` according to the font's `DownLoadState`. Running
 * tasks are kept in `downloadTasks` under their position. Callbacks update a row only while its
 * icon is still tagged with that position. Tapping a row reports it to `FontSelectListener` when
 * the font can be used; the selected row itself is set from outside through `setSelectedIndex`.
 */
package com.elnoren.reader.epub;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Build;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elnoren.reader.AppStorage;
import com.elnoren.reader.R;
import com.elnoren.reader.epub.db.MarkDatabase;
import com.elnoren.reader.util.BaseFontDownloader;
import com.elnoren.reader.util.CollectionUtils;
import com.elnoren.reader.util.FontDownloadCallback;
import com.elnoren.reader.util.FontUtil;
import com.elnoren.reader.util.LoginUtils;
import com.elnoren.reader.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FontDownloadAdapter extends RecyclerView.Adapter {
    private List<BookFont> fonts = new ArrayList<>();
    /**
     * Defaults to 0, so the first entry shows as selected until `setSelectedIndex` is called.
     */
    private int selectedIndex;
    /**
     * Screen density, used to pick preview images: 2 or lower selects the 2x image, and 2.75
     * selects the 3x image.
     */
    private float density;
    /**
     * Each entry is a single-key map from a position string to a task. Lookups and removals use
     * the entry whose key matches the position.
     */
    private List<Map<String, FontDownloadTask>> downloadTasks = new ArrayList<>();
    /**
     * Told which position was tapped. The adapter does not change `selectedIndex` itself, so the
     * caller must call `setSelectedIndex` and refresh the list.
     */
    private FontSelectListener fontSelectListener;

    public FontDownloadAdapter(List<BookFont> fonts, float density) {
        this.fonts = fonts;
        this.density = density;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        FontViewHolder fontViewHolder = (FontViewHolder) holder;
        bindFontItem(fontViewHolder, position);
    }

    @Override
    public int getItemCount() {
        return fonts.size();
    }

    public void setFontSelectListener(FontSelectListener fontSelectListener) {
        this.fontSelectListener = fontSelectListener;
    }

    @NonNull
    public FontViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.lib_reader_item_font_download, parent, false);
        return new FontViewHolder(view);
    }

    public void bindFontItem(@NonNull final FontViewHolder holder, final int position) {
        // With an empty list nothing is bound.
        if (!CollectionUtils.isEmpty(fonts)) {
            BookFont font = fonts.get(position);
            holder.nameText.setText(font.getName());
            holder.sizeText.setText(LoginUtils.formatSize(font.getFileSize(), 2));
            // Position 0 shows its name text; every other row shows a preview image instead.
            if (position == 0) {
                holder.previewImage.setVisibility(View.GONE);
                holder.nameText.setVisibility(View.VISIBLE);
            } else {
                holder.previewImage.setVisibility(View.VISIBLE);
                holder.nameText.setVisibility(View.GONE);
            }

            // The selected row is drawn in the primary colour, with its preview tinted on API 21
            // and later, and its size and download icon hidden.
            if (position == selectedIndex) {
                holder.nameText.setTextColor(holder.rootView.getContext().getResources().getColor(R.color.lib_reader_colorPrimary));
                holder.selectIcon.setVisibility(View.VISIBLE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    holder.previewImage.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(holder.rootView.getContext(), R.color.lib_reader_colorPrimary)));
                    holder.previewImage.setImageTintMode(PorterDuff.Mode.SRC_IN);
                }
                holder.sizeText.setVisibility(View.GONE);
                holder.downloadIcon.setVisibility(View.GONE);
            } else {
                if (position != 0) {
                    holder.sizeText.setVisibility(View.VISIBLE);
                    holder.downloadIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.sizeText.setVisibility(View.GONE);
                    holder.downloadIcon.setVisibility(View.GONE);
                }
                holder.selectIcon.setVisibility(View.GONE);
                holder.nameText.setTextColor(holder.rootView.getContext().getResources().getColor(R.color.lib_reader_color_333333));
            }
            // The tag lets later download callbacks check, through `isBoundTo`, that this icon
            // still belongs to the same position.
            holder.downloadIcon.setTag(position);
            // For rows above 0, this block sets the download icon and size visibility again, so
            // its result replaces the one chosen above, including for the selected row.
            if (position > 0) {
                Glide.with(holder.itemView.getContext()).load(LoginUtils
                        .buildImageUrl(density <= 2f ? font.getImage_2x() : font.getImage_3x())).into(holder.previewImage);
                BookFont bookFont = MarkDatabase.getInstance(holder.itemView.getContext()).findFont(font.getObjectId());
                if (bookFont != null) {
                    // The local file name is the object id plus the suffix, for example "abc" and
                    // "ttf" give "abc.ttf".
                    String fontPath = bookFont.getObjectId() + "." + bookFont.getSuffix();
                    File file = FontUtil.getFontFile(holder.itemView.getContext(), fontPath);
                    if (file == null || !file.exists()) {
                        holder.downloadIcon.setVisibility(View.VISIBLE);
                        holder.sizeText.setVisibility(View.VISIBLE);
                    } else {
                        // A file shorter than the recorded size is treated as unfinished, so the
                        // download icon and size are shown again.
                        if (file.length() < bookFont.getFileSize()) {
                            holder.downloadIcon.setVisibility(View.VISIBLE);
                            holder.sizeText.setVisibility(View.VISIBLE);
                        } else {
                            holder.downloadIcon.setVisibility(View.GONE);
                            holder.sizeText.setVisibility(View.GONE);
                        }
                    }
                } else {
                    holder.downloadIcon.setVisibility(View.VISIBLE);
                    holder.sizeText.setVisibility(View.VISIBLE);
                }
            }
            holder.downloadIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (LoginUtils.isNetworkAvailable(holder.itemView.getContext())) {
                        // The state is read at click time. `Normal` starts a download,
                        // `DownLoading` pauses it, and any other state does nothing.
                        int downloadState = fonts.get(position).getDownLoadState();
                        if (downloadState == BookFont.DownLoadState.Normal.ordinal()) {
                            startDownload(position, holder.downloadIcon, holder.sizeText, holder.itemView.getContext());
                        } else if (downloadState == BookFont.DownLoadState.DownLoading.ordinal()) {
                            resetDownload(position, holder.downloadIcon, holder.sizeText);
                        }
                    } else {
                        ToastUtil.show(holder.itemView.getContext(), holder.itemView.getContext().getResources()
                                .getString(R.string.lib_reader_network_unconnected));
                    }
                }
            });
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A row is reported only when it is not already selected and its download icon
                    // is hidden, meaning the font is usable. Position 0 always qualifies when not
                    // selected.
                    if (position != selectedIndex && holder.downloadIcon.getVisibility() != View.VISIBLE) {
                        if (fontSelectListener != null) {
                            fontSelectListener.onFontSelected(position);
                        }
                    }
                }
            });
        }
    }

    /**
     * Starts one download for the given position, showing the pause icon and 0% progress. The
     * callback closures keep the views they were given, so every UI change first checks
     * `isBoundTo`.
     */
    private void startDownload(final int position, final ImageView ivFontDownload, final TextView tvFontSize, Context context) {
        // The state guard stops a second task from starting for a font that is already
        // downloading.
        if (fonts.get(position).getDownLoadState() == BookFont.DownLoadState.Normal.ordinal()) {   //正常状态才开始下载
            fonts.get(position).setDownLoadState(BookFont.DownLoadState.DownLoading.ordinal());
            ivFontDownload.setImageResource(R.mipmap.lib_reader_font_pause);
            tvFontSize.setText(String.format(context.getResources().getString(R.string.lib_reader_font_downloading), 0) + "%");
            FontDownloadTask fontDownloadTask = new FontDownloadTask(context, new FontDownloadCallback() {
                @Override
                public void onProgress(int progress) {
                    // Progress is drawn only while the font is still downloading and the row still
                    // shows this position. After a pause, late progress reports are ignored.
                    if (fonts.get(position).getDownLoadState() == BookFont.DownLoadState.DownLoading.ordinal()
                            && isBoundTo(ivFontDownload, position)) {
                        tvFontSize.setText(String.format(context.getResources().getString(R.string.lib_reader_font_downloading), progress) + "%");
                    }
                }

                @Override
                public void onFailure() {
                    // Failure and error both return the font to `Normal` and drop its task entry,
                    // so the next tap can start it again.
                    fonts.get(position).setDownLoadState(BookFont.DownLoadState.Normal.ordinal());
                    cancelTask(position);
                }

                @Override
                public void onError() {
                    cancelTask(position);
                    fonts.get(position).setDownLoadState(BookFont.DownLoadState.Normal.ordinal());
                }

                @Override
                public void onCancel() {
                    // Only the state is reset here. Removing the entry is done by `resetDownload`,
                    // which calls `cancelTask` after stopping the task.
                    fonts.get(position).setDownLoadState(BookFont.DownLoadState.Normal.ordinal());
                }

                @Override
                public void onComplete() {
                    String fontName = fonts.get(position).getObjectId();
                    String fontSuffix = fonts.get(position).getSuffix();
                    String fontPath = AppStorage.getFontDirectory(context) + File.separator + fontName + "." + fontSuffix;
                    BookFont bookFont = fonts.get(position);
                    bookFont.setFontPath(fontPath);
                    File file = new File(fontPath);
                    if (file.exists()) {
                        // The file must match the recorded size exactly. For example, 1048576
                        // bytes against a size of 1048576 marks the font `Complete` and saves it
                        // to the database, so later binds hide its download icon.
                        if (file.length() == bookFont.getFileSize()) {
                            if (isBoundTo(ivFontDownload, position)) {
                                tvFontSize.setVisibility(View.GONE);
                                ivFontDownload.setVisibility(View.GONE);
                            }
                            cancelTask(position);
                            fonts.get(position).setDownLoadState(BookFont.DownLoadState.Complete.ordinal());
                            MarkDatabase.getInstance(context).saveFont(bookFont);
                        } else {
                            // A size mismatch deletes the file, sets the state back to `Normal`
                            // and shows the size and download icon again.
                            fonts.get(position).setDownLoadState(BookFont.DownLoadState.Normal.ordinal());
                            if (isBoundTo(ivFontDownload, position)) {
                                tvFontSize.setVisibility(View.VISIBLE);
                                tvFontSize.setText(LoginUtils.formatSize(bookFont.getFileSize(), 2));
                                ivFontDownload.setVisibility(View.VISIBLE);
                            }
                            file.delete();
                        }
                    }

                }
            });
            // The thread pool executor lets downloads for several fonts run in parallel. The link,
            // object id and suffix are passed to the task as its parameters.
            fontDownloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, fonts.get(position).getDownloadLink(), fonts.get(position).getObjectId(), fonts.get(position).getSuffix());
            // The task is recorded under its position so it can be found later for pausing or
            // cancelling.
            Map<String, FontDownloadTask> downloadTasksMap = new HashMap<>();
            downloadTasksMap.put(String.valueOf(position), fontDownloadTask);
            this.downloadTasks.add(downloadTasksMap);
        }
    }

    //暂停下载
    private void resetDownload(final int position, final ImageView ivFontDownload, final TextView tvFontSize) {
        // The row's icon, size text and state are reset first, whether or not a task is found
        // below.
        ivFontDownload.setImageResource(R.mipmap.lib_reader_font_download);
        tvFontSize.setVisibility(View.VISIBLE);
        tvFontSize.setText(LoginUtils.formatSize(fonts.get(position).getFileSize(), 2));
        fonts.get(position).setDownLoadState(BookFont.DownLoadState.Normal.ordinal());
        if (CollectionUtils.isEmpty(downloadTasks))
            return;
        if (downloadTasks.size() > 0) {
            // The task entry whose key matches this position is stopped.
            for (int i = 0; i < downloadTasks.size(); i++) {
                FontDownloadTask fontDownloadTask = downloadTasks.get(i).get(String.valueOf(position));
                if (fontDownloadTask != null) {
                    // The download is stopped first; `cancelTask` then cancels the task and
                    // removes its entry.
                    fontDownloadTask.stopDownload(true);
                    cancelTask(position);
                    break;
                }
            }
        }
    }

    //取消任务
    private void cancelTask(int position) {
        if (CollectionUtils.isEmpty(downloadTasks))
            return;
        if (downloadTasks.size() > 0) {
            // Only the entry whose key matches this position is removed.
            for (int i = 0; i < downloadTasks.size(); i++) {
                FontDownloadTask fontDownloadTask = downloadTasks.get(i).get(String.valueOf(position));
                if (fontDownloadTask != null) {
                    fontDownloadTask.cancel(true);
                    // The loop stops right after the removal, so the index shift caused by
                    // `remove` does not matter.
                    downloadTasks.remove(i);
                    break;
                }
            }
        }
    }

    private boolean isBoundTo(ImageView ivFontDownload, int position) {
        // True only when the icon's tag is the same `Integer` position. A null tag, or a tag from
        // a row rebound to another position, gives false.
        return Integer.valueOf(position).equals(ivFontDownload.getTag());
    }

    public class FontViewHolder extends RecyclerView.ViewHolder {

        View rootView;
        TextView sizeText;
        TextView nameText;
        ImageView downloadIcon;
        ImageView selectIcon;
        AppCompatImageView previewImage;

        public FontViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            this.sizeText = itemView.findViewById(R.id.fontSizeTv);
            this.nameText = itemView.findViewById(R.id.fontNameTv);
            this.downloadIcon = itemView.findViewById(R.id.downloadIv);
            this.selectIcon = itemView.findViewById(R.id.selectIv);
            this.previewImage = itemView.findViewById(R.id.fontNameIv);
        }
    }

    public interface FontSelectListener {
        public void onFontSelected(int position);
    }

    //文件下载任务
    private class FontDownloadTask extends BaseFontDownloader {

        public FontDownloadTask(Context context, FontDownloadCallback callback) {
            super(context, callback);
        }
    }

}
