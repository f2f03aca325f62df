/*
 * Shows downloaded courses in a RecyclerView, one row per course entity from the list given to the
 * constructor. Each bind parses the course's classify JSON for a category name, queries
 * CCChapterDao for this user's chapters of that course with download_status 2 to show their count
 * and total size, and turns the course timestamp and expiry time into a coloured expiry line.
 * computeRemainingDays yields either a day count as text or TIME_ERROR_MESSAGE, and
 * bindCourseViewHolder chooses the span layout and the expired icon from that result.
 */
package com.elnoren.mobile.classicalcourse;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.login.LoginManager;
import com.gartetor.util.ActivityUtils;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CCOffLineCourseAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<CCCourseInfoEntity> courseList;
    /**
     * Returned by computeRemainingDays instead of a day count when the course timestamp is more
     * than a day away from the device clock; binding compares against this exact string.
     */
    public static final String TIME_ERROR_MESSAGE = "系统时间有误";
    /**
     * Read once in the constructor, so every bind's chapter query uses the user who was logged in
     * when the adapter was built.
     */
    private String userPuid;

    public CCOffLineCourseAdapter(Context context, List<CCCourseInfoEntity> objectList) {
        this.context = context;
        userPuid = LoginManager.getInstance(context).getCurrentUser().getPuid();
        this.courseList = objectList;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder always returns a CourseViewHolder.
        bindCourseViewHolder((CourseViewHolder) holder, position);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createCourseViewHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        return courseList == null ? 0 : courseList.size();
    }

    @NonNull
    public CourseViewHolder createCourseViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_cc_offline_download, null);
        return new CourseViewHolder(itemView);
    }

    public void bindCourseViewHolder(@NonNull CourseViewHolder holder, int position) {
        CCCourseInfoEntity courseInfoEntity = courseList.get(position);
        String classify = courseInfoEntity.getClassify();
        JSONObject jsonObject;
        String classifyName = null;
        try {
            jsonObject = new JSONObject(classify);
            // A malformed classify string or a missing cname is only logged, and the category text
            // is then not set.
            classifyName = jsonObject.getString("cname");
            holder.courseType.setText(classifyName);
        } catch (JSONException e) {
            Log.e("cc", Log.getStackTraceString(e));
        }

        holder.courseName.setText(courseInfoEntity.getCourseName());

        // 获取已经缓存信息
        String filter = "puid=" + userPuid + " and course_id=" + courseInfoEntity.getId() +
                " and download_status=2";
        List<CCChapterEntity> chapterEntitys = CCChapterDao.getInstance(context).query(filter);
        String cacheSize = formatCacheSize(chapterEntitys);
        // Reads as downloaded count, size in MB and total chapter count; for example, three
        // chapters totalling 5,242,880 bytes out of ten gives 已下载 3(5.0 M) | 全部 10.
        StringBuilder downloadText = new StringBuilder().append("已下载 ").append(chapterEntitys.size())
                .append("(").append(cacheSize).append(" M) | 全部 ")
                .append(courseInfoEntity.getChapterCount());
        holder.downloadCount.setText(downloadText);

        // Keeps only the part before the first space, the date of a yyyy-MM-dd HH:mm:ss value; a
        // value without a space is used whole.
        String[] arrays = courseInfoEntity.getExpiryTime().split(" ");
        String expiryTime = arrays[0];

        String remainingTime = computeRemainingDays(courseInfoEntity);
        // The displayed text is stored back on the entity, so later readers of the entity see the
        // same value.
        courseInfoEntity.setRemainingTIme(remainingTime);
        if (TIME_ERROR_MESSAGE.equals(remainingTime)) {
            // In the error case, the date is in the publisher colour, the four-character separator
            // " 到期 " is grey and the error text is in the publisher colour; with a ten-character
            // date these spans are 0–10, 10–14 and 14 to the end.
            int endIndex = expiryTime.length();
            SpannableStringBuilder builder = new SpannableStringBuilder(expiryTime).append(" 到期 ").append(remainingTime);
            builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_cc_publisher)), 0, endIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            endIndex = endIndex + 4;
            builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_999999)), endIndex - 4, endIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_cc_publisher)), endIndex, builder.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            holder.remainingTime.setText(builder);
        } else {
            SpannableStringBuilder builder = new SpannableStringBuilder(expiryTime).append(" 到期 ").append("距离到期还有").append(remainingTime).append("天");

            String fullTime = builder.toString();
            // lastIndexOf finds the day count after the fixed prefix even if the same digits occur
            // in the date; with a ten-character date, a 4-character separator and the 6-character
            // prefix, a count of "12" spans 20–22 and the final 天 spans 22–23.
            int endIndex = fullTime.lastIndexOf(remainingTime);
            int fullTimeEndIndex = expiryTime.length();
            builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_cc_publisher)), 0, fullTimeEndIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_999999)), fullTimeEndIndex, endIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_cc_publisher)), endIndex, endIndex + remainingTime.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_999999)), endIndex + remainingTime.length(), endIndex + remainingTime.length() + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            holder.remainingTime.setText(builder);
        }

        // The expired badge shows only for "0"; positive counts and the time-error text hide it.
        holder.expiredIcon.setVisibility(!"0".equals(remainingTime) ? View.GONE : View.VISIBLE);
        ActivityUtils.loadImage(context, courseInfoEntity.getCoverImg(), holder.courseImage, R.drawable.icon_user_head_portrait);
    }

    /**
     * Days are counted from the course timestamp to the expiry time, not from now; the device
     * clock only checks that the timestamp lies within a day of it.
     */
    private String computeRemainingDays(CCCourseInfoEntity courseInfoEntity) {
        String firstPlayTime = courseInfoEntity.getTimeStamp();
        long firstTime = 0, secondTime = 0;
        try {
            SimpleDateFormat smf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date dateFirst = smf.parse(firstPlayTime);
            // If the timestamp fails to parse, firstTime stays 0, the difference from now exceeds
            // a day, and the error text is returned.
            firstTime = dateFirst.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        long systemTime = System.currentTimeMillis();
        long timeDifference = Math.abs(systemTime - firstTime);
        long timeGap = 24 * 60 * 60 * 1000L;
        //  设备时间一天前后浮动（大于一天，小于一天）做逻辑处理
        if (timeDifference < timeGap) {
            String expiryTime = courseInfoEntity.getExpiryTime();
            try {
                SimpleDateFormat smf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date dateSecond = smf.parse(expiryTime);
                secondTime = dateSecond.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            return TIME_ERROR_MESSAGE;
        }
        long gap = secondTime - firstTime;
        // Whole days are truncated and one is added, so a 36-hour gap gives "2" and a
        // one-millisecond gap gives "1"; a zero or negative gap, including an unparsable expiry
        // time that leaves secondTime at 0, gives "0".
        return gap > 0 ? ((int) (gap / 1000 / 60 / 60 / 24) + 1) + "" : "0";
    }

    /**
     * Adds up the chapters' total sizes, divides by 1024 twice and formats with one decimal; an
     * empty list gives "0.0".
     */
    private String formatCacheSize(List<CCChapterEntity> chapterEntitys) {
        double size = 0;
        for (CCChapterEntity entity : chapterEntitys) {
            size = size + entity.getTotalSize();
        }
        DecimalFormat df=new DecimalFormat("#0.0");
        return df.format(size / 1024 / 1024);
    }

    /**
     * 课程视图容器
     */
    class CourseViewHolder extends RecyclerView.ViewHolder {
        TextView courseType;
        TextView courseName;
        TextView downloadCount;
        TextView remainingTime;
        ImageView courseImage;
        ImageView expiredIcon;

        CourseViewHolder(View itemView) {
            super(itemView);
            courseType = (TextView) itemView.findViewById(R.id.course_type);
            courseName = (TextView) itemView.findViewById(R.id.course_name);
            downloadCount = (TextView) itemView.findViewById(R.id.download_count);
            remainingTime = (TextView) itemView.findViewById(R.id.remaining_time);
            courseImage = (ImageView) itemView.findViewById(R.id.course_image);
            expiredIcon = (ImageView) itemView.findViewById(R.id.expired);
        }
    }
}
