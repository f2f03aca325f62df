/*
 * Shows chapter download rows with course type, course and chapter names, downloaded and total
 * size, and a progress bar, and toggles each chapter's download from its button. On release, the
 * touch listener flips the entity's start-download flag in memory. It then either starts
 * CCDownloadService with the chapter, its course row and its URL, or posts a DownloadCancelEvent
 * with the chapter tag on EventBus. The touching field is true between press and release or
 * cancel, and callers can read it through isTouching.
 */
package com.elnoren.mobile.classicalcourse;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.drawable.Drawable;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.login.LoginManager;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Held by reference; getItemCount and binding read it directly, so changes to this list show
     * up on the next bind.
     */
    private List<CCChapterEntity> chapters;
    private final DecimalFormat sizeFormat = new DecimalFormat("#0.0");
    /**
     * Set on ACTION_DOWN and cleared on ACTION_UP or ACTION_CANCEL of any row's button.
     */
    private boolean touching;
    /**
     * Read once in the constructor and used to find the course row when a download starts.
     */
    private String puid;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row uses the same layout, so viewType is not used.
        return inflateHolder(parent, viewType);
    }

    class CCDownloadViewHolder extends RecyclerView.ViewHolder {
        private TextView courseTypeView;
        private TextView courseNameView;
        private TextView chapterNameView;
        private TextView spaceView;
        private SeekBar progressBar;
        private TextView downloadButton;

        CCDownloadViewHolder(View itemView) {
            super(itemView);
            courseTypeView = (TextView) itemView.findViewById(R.id.course_type);
            courseNameView = (TextView) itemView.findViewById(R.id.course_name);
            chapterNameView = (TextView) itemView.findViewById(R.id.chapter_name);
            spaceView = (TextView) itemView.findViewById(R.id.has_download_space);
            progressBar = (SeekBar) itemView.findViewById(R.id.download_progress);
            downloadButton = (TextView) itemView.findViewById(R.id.download_btn);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((CCDownloadViewHolder) holder,position);
    }

    public DownloadAdapter(Context context, List<CCChapterEntity> chapters) {
        this.context = context;
        // The current user is dereferenced directly, so a user must be logged in when the adapter
        // is created.
        puid = LoginManager.getInstance(this.context).getCurrentUser().getPuid();
        this.chapters = chapters;
    }

    @NonNull
    public CCDownloadViewHolder inflateHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cc_download_manager,null);
        CCDownloadViewHolder viewHolder = new CCDownloadViewHolder(view);
        return viewHolder;
    }

    public void bindViewHolder(@NonNull final CCDownloadViewHolder holder, final int position) {
        final CCChapterEntity entity = chapters.get(position);
        try {
            // classify holds a JSON object whose "cname" value is shown as the course type; on a
            // parse error or a missing key the error is logged and the type text is left
            // unchanged.
            JSONObject jsonObject = new JSONObject(entity.getClassify());
            holder.courseTypeView.setText(jsonObject.getString("cname"));
        } catch (JSONException e) {
            Log.e(CCConfig.TAG, Log.getStackTraceString(e));
        }
        holder.courseNameView.setText(entity.getCourseName());
        holder.chapterNameView.setText(entity.getChapterName());
        // Sizes are bytes shown in MB with one decimal: 5242880 of 10485760 gives "5.0M/10.0M",
        // and only the "5.0M" part gets the colour span.
        double hasDownload = entity.getCurrentSize() / 1024d / 1024d;
        String hasDownSpace = sizeFormat.format(hasDownload) + "M";
        double total = entity.getTotalSize() / 1024d / 1024d;
        String totalSpace = sizeFormat.format(total) + "M";
        SpannableStringBuilder textParams = new SpannableStringBuilder(hasDownSpace + "/" + totalSpace);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getResources().getColor(R
                .color.color_cc_publisher));
        textParams.setSpan(colorSpan, 0, hasDownSpace.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        holder.spaceView.setText(textParams);
        // Max and progress are byte counts cast to int, so the bar fills in proportion to current
        // over total.
        holder.progressBar.setMax((int) entity.getTotalSize());
        holder.progressBar.setProgress((int) entity.getCurrentSize());
        if (entity.isStartDownload() == 1) {
            setDownloadIcon(holder, R.drawable.cc_downloading);
        } else {
            setDownloadIcon(holder, R.drawable.cc_download);
        }
        // A new listener is set on each bind, so it always captures the entity and holder for the
        // current position.
        holder.downloadButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true for every event consumes the touch, so the button's click
                // handling does not run.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touching = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        // Flips 1 to 0 or 0 to 1 in memory only; this adapter does not save the
                        // change through CCChapterDao.
                        entity.setStartDownload(entity.isStartDownload() == 1 ? 0 : 1);
                        if (entity.isStartDownload() == 1) {
                            setDownloadIcon(holder, R.drawable.cc_downloading);
                        } else {
                            setDownloadIcon(holder, R.drawable.cc_download);
                        }
                        if (entity.isStartDownload() == 1) {
                            startDownloadService(entity);
                        } else {
                            // Cancellation goes out as an event keyed by the chapter tag, the same
                            // key used in the download_info map.
                            EventBus.getDefault().post(new DownloadCancelEvent(entity.getTag()));
                        }
                        touching = false;
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        touching = false;
                        break;
                }
                return true;
            }
        });
    }

    /**
     * setCompoundDrawables draws only drawables with bounds set, so the bounds are set to the
     * drawable's minimum size before it is placed on the left.
     */
    private void setDownloadIcon(CCDownloadViewHolder holder, int res) {
        Drawable drawable = context.getResources().getDrawable(res);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        holder.downloadButton.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * Sends one chapter per request: its time stamp, its course row, a one-item chapter list, a
     * one-entry tag-to-URL map and its share info.
     */
    private void startDownloadService(CCChapterEntity entity) {
        Intent intent = new Intent(context, CCDownloadService.class);
        intent.putExtra("time_stamp", entity.getTimeStamp());
        // A course row for this user and the chapter's course id must already exist, since the
        // first match is taken with get(0).
        intent.putExtra("course_info", CCCourseInfoDbHelper.getInstance(context).query("puid="
                + DatabaseUtils.sqlEscapeString(String.valueOf(puid))
                + " and id=" + DatabaseUtils.sqlEscapeString(String.valueOf(entity.getCourseId()))).get(0));
        ArrayList<CCChapterEntity> chapterList = new ArrayList<>(1);
        chapterList.add(entity);
        intent.putParcelableArrayListExtra("chapter_info", chapterList);
        Map<String, String> downloadInfo = new HashMap<>(1);
        downloadInfo.put(entity.getTag(), entity.getDownloadUrl());
        // The cast selects the Serializable overload of putExtra; HashMap implements Serializable.
        intent.putExtra("download_info", (Serializable) downloadInfo);
        intent.putExtra("share_info", entity.getShare());
        context.startService(intent);
    }

    public boolean isTouching() {
        return touching;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, giving 0 rows.
        return chapters == null ? 0 : chapters.size();
    }

}
