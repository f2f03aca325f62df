/*
 * Turns a list of cloud-disk entries into RecyclerView rows, with one layout for folders and
 * another for files. getItemViewType sorts each entry by folder or file, and by whether its owner
 * puid matches the logged-in user. onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder hands the row to the folder or file binder. The binders read settings stored by
 * the setters (select mode, folder checkbox mode, suffix filter, page type, keyword) and report
 * checks, long clicks and parent-folder clicks to one OnFileActionListener. The setters only store
 * values, so new settings show once rows are rebound.
 */
package com.elnoren.mobile.clouddisk.ui;

import android.content.Context;
import android.graphics.Color;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.clouddisk.CloudDiskFileHelper;
import com.elnoren.mobile.clouddisk.CloudDiskIconHelper;
import com.elnoren.mobile.clouddisk.FileSizeFormatter;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.user.UserInfo;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils2;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class CloudDiskFileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int VIEW_TYPE_FOLDER = 0;
    public static final int VIEW_TYPE_FILE = 1;
    /**
     * The editable constants equal VIEW_TYPE_FOLDER and VIEW_TYPE_FILE, so an editable row and a
     * plain row are the same view type; only the locked types 2 and 3 are distinct.
     */
    public static final int VIEW_TYPE_FOLDER_EDITABLE = 0;
    public static final int VIEW_TYPE_FILE_EDITABLE = 1;
    public static final int VIEW_TYPE_FOLDER_LOCKED = 2;
    public static final int VIEW_TYPE_FILE_LOCKED = 3;

    private Context context;
    private LayoutInflater inflater;
    /**
     * Held by reference rather than copied; getItemCount and getFile read it directly, so the
     * caller must notify the adapter after changing it.
     */
    private List<CloudDiskFile1> files;
    /**
     * 1 turns on the selection checkboxes; any other value hides them.
     */
    private int selectMode = 0;
    /**
     * Read once in the constructor; its puid decides which rows get a locked view type.
     */
    private UserInfo currentUser;
    private String keyword;
    /**
     * Empty means every file suffix is selectable, as decided in matchesSuffix.
     */
    private List<String> suffixFilter = new ArrayList<>();
    /**
     * Only consulted for folders: 0 shows the folder checkbox in select mode, and any other value
     * hides it.
     */
    private int checkboxMode;
    /**
     * When true, getItemViewType never returns a locked type.
     */
    private boolean allEditable = false;
    /**
     * Compared against 20497 to decide whether parent folders and keyword highlighting are shown.
     */
    private int pageType;

    private OnFileActionListener listener;

    public CloudDiskFileAdapter(Context context, List<CloudDiskFile1> files) {
        this.context = context;
        this.files = files;
        inflater = LayoutInflater.from(context);
        currentUser = LoginManager.getInstance(context).getCurrentUser();
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    @Override
    public int getItemViewType(int position) {
        int viewType;
        CloudDiskFile1 file = files.get(position);

        // Example: a file owned by another puid with allEditable false gives VIEW_TYPE_FILE_LOCKED
        // (3); the same file with allEditable true gives VIEW_TYPE_FILE (1).
        if (!file.isIsfile()) {
            viewType = VIEW_TYPE_FOLDER;
            if (!allEditable && !StringUtils2.isEqual(currentUser.getPuid(), file.getPuid())) {
                viewType = VIEW_TYPE_FOLDER_LOCKED;
            }
        } else {
            viewType = VIEW_TYPE_FILE;
            if (!allEditable && !StringUtils2.isEqual(currentUser.getPuid(), file.getPuid())) {
                viewType = VIEW_TYPE_FILE_LOCKED;
            }
        }

        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        RecyclerView.ViewHolder holder;

        // Types 0 and 2 get the folder layout and every other type gets the file layout; locked
        // and unlocked rows differ only in the recycled pool they come from, because the binders
        // don't read the lock.
        if (viewType == VIEW_TYPE_FOLDER
                || viewType == VIEW_TYPE_FOLDER_LOCKED) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_folder, parent, false);
            holder = new FolderViewHolder(itemView);
        } else {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_file, parent, false);
            holder = new FileViewHolder(itemView);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatch follows the holder class created in onCreateViewHolder, not the view type
        // number.
        if (holder instanceof FolderViewHolder) {
            bindFolderViewHolder((FolderViewHolder) holder, getFile(position));
        } else {
            bindFileViewHolder((FileViewHolder) holder, getFile(position));
        }
    }

    public CloudDiskFile1 getFile(int position) {
        CloudDiskFile1 file = files.get(position);
        return file;
    }

    private void bindFileViewHolder(final FileViewHolder holder, final CloudDiskFile1 file) {

        // Cleared first so that setChecked below, on a recycled row, doesn't fire the listener of
        // the file the row showed before.
        holder.checkBox.setOnCheckedChangeListener(null);

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onItemLongClick(file);
                }
                return true;
            }
        });

        if (selectMode == 1) {
            holder.checkBox.setVisibility(View.VISIBLE);
            if (listener != null) {
                boolean isItemChecked = listener.isItemChecked(file);
                // Checked state comes from listener.isItemChecked; a file that fails isSelectable
                // gets a disabled, unchecked box with the other drawable and no change listener.
                if (isSelectable(file)) {
                    holder.checkBox.setEnabled(true);
                    holder.checkBox.setChecked(isItemChecked);
                    holder.checkBox.setButtonDrawable(R.drawable.checkbox_group_member);
                    holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            listener.onItemChecked(isChecked, file);
                        }
                    });
                } else {
                    holder.checkBox.setEnabled(false);
                    holder.checkBox.setChecked(false);
                    holder.checkBox.setButtonDrawable(R.drawable.group_member_mr_checked);
                    holder.checkBox.setOnCheckedChangeListener(null);
                }
            }
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }

        // The plain name is set first because bindFileExtras may replace it with a highlighted
        // copy; reversing the order would erase the highlight.
        holder.nameView.setText(file.getName());

        // getSize is parsed as a number; on a null or non-numeric value the trace is printed and
        // sizeView keeps its earlier text and visibility.
        try {
            double size = Double.parseDouble(file.getSize());
            final String unit = FileSizeFormatter.format(size);
            // An empty formatted result hides the size view instead of showing a blank.
            if (!StringUtils2.isEmpty(unit)) {
                holder.sizeView.setText(unit);
                holder.sizeView.setVisibility(View.VISIBLE);
            } else {
                holder.sizeView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        bindFileExtras(holder, file);

        bindThumbnail(holder, file);
    }

    private void bindFileExtras(FileViewHolder holder, final CloudDiskFile1 file) {
        // This page type shows the parent folder and highlights the search keyword
        if (pageType == 20497) {

            holder.folderView.setVisibility(View.VISIBLE);

            // A missing parent folder clears the folder text and click listener of the recycled
            // row.
            if (file.getParentFolder() != null) {
                holder.folderView.setText(file.getParentFolder().getName());
                // A parent named by this fixed string is drawn gray and not clickable; every other
                // parent is drawn blue and passes itself to onParentFolderClick.
                if (StringUtils2.isEqual("根目录", file.getParentFolder().getName())) {
                    holder.folderView.setTextColor(context.getResources().getColor(R.color.gray_999999));
                    holder.folderView.setOnClickListener(null);
                } else {
                    holder.folderView.setTextColor(context.getResources().getColor(R.color.blue_0099ff));
                    holder.folderView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onParentFolderClick(file.getParentFolder());
                            }
                        }
                    });
                }
            } else {
                holder.folderView.setText("");
                holder.folderView.setOnClickListener(null);
            }

            SpannableString spannableString = new SpannableString(file.getName());
            // contains is case-sensitive but findKeywordPositions is not, so highlighting runs
            // only if the exact-case keyword occurs, and then every case variant is colored:
            // keyword abc in abcABC colors both halves.
            if (!StringUtils2.isEmpty(keyword) && file.getName().contains(keyword)) {
                spannableString = highlightKeyword(file.getName(), keyword, spannableString);
                holder.nameView.setText(spannableString);
            }

        } else {
            holder.folderView.setVisibility(View.GONE);
        }
    }

    private void bindThumbnail(FileViewHolder holder, CloudDiskFile1 file) {
        // The type icon is passed for both of the loader's resource arguments.
        final int placeHolderResId = CloudDiskIconHelper.getIconResId(context, file);

        String url;
        String imageUrl = file.getThumbnail();
        // Only image and video files with a non-empty thumbnail get a URL, rewritten through
        // replaceOriginSize; every other file passes an empty URL.
        if (CloudDiskFileHelper.isImageFile(file)
                || CloudDiskFileHelper.isVideoFile(file)) {
            if (StringUtils2.isEmpty(imageUrl)) {
                url = "";
            } else {
                url = CloudDiskFileHelper.replaceOriginSize(imageUrl, 100, 100, 50);
            }
        } else {
            url = "";
        }

        ActivityUtils.loadImage(context, url, holder.icon, placeHolderResId, placeHolderResId);
    }

    public boolean isSelectable(CloudDiskFile1 file) {
        // Folders are never selectable here. When getSuffix is empty the suffix is taken after the
        // last dot: report.PDF gives PDF, and a name without a dot gives the whole name because
        // lastIndexOf returns -1.
        if (file.isIsfile()) {

            String suffix = file.getSuffix();
            String name = file.getName();

            if (StringUtils2.isEmpty(suffix)) {
                suffix = name.substring(name.lastIndexOf(".") + 1, name.length());
            }

            return matchesSuffix(suffix);

        } else {
            return false;
        }
    }

    private boolean matchesSuffix(String suffix) {
        boolean isMatch = true;
        // With a non-empty filter, the scan accepts the suffix at the first entry equal to it
        // under StringUtils2.equalsIgnoreCase and then stops.
        if (!suffixFilter.isEmpty()) {
            isMatch = false;

            for (String f : suffixFilter) {
                if (StringUtils2.equalsIgnoreCase(suffix, f)) {
                    isMatch = true;
                    break;
                }
            }
        }
        return isMatch;
    }

    private SpannableString highlightKeyword(String text, String keyword, SpannableString spannableString) {

        if (text == null) {
            text = "";
        }

        if (StringUtils2.isEmpty(keyword)) {
            return spannableString;
        }

        // Each position starts a span exactly keyword.length() characters long; the text itself is
        // never split or trimmed.
        List<Integer> keywordPositions = new ArrayList<>();
        findKeywordPositions(text, keyword, 0, keywordPositions);

        for (Integer startPosition : keywordPositions) {
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099FF")), startPosition, startPosition + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spannableString;
    }

    // Collects case-insensitive match positions of the keyword, spaces included
    private static List<Integer> findKeywordPositions(String text, String keyword, int startPosition, List<Integer> positions) {

        // Spaces are kept, so each match is exactly as long as the keyword and its span.
        String s = keyword.toUpperCase();
        String s1 = text.toUpperCase();
        // Trace for text abcABC and keyword abc: the upper-cased search finds 0, then from 1 finds
        // 3, then from 4 finds nothing, giving [0, 3].
        int i = s1.indexOf(s, startPosition);

        if (i >= 0) {
            positions.add(i);
        }

        // Stops on no match or when a match starts at the last character; searching on from i + 1
        // allows overlapping matches, so aa in aaa yields 0 and 1.
        if (i < 0 || i == text.length() - 1) {
            return positions;
        }

        // Each match adds one level of recursion, and all levels share the same positions list.
        return findKeywordPositions(s1, s, i + 1, positions);
    }

    private void bindFolderViewHolder(FolderViewHolder holder, final CloudDiskFile1 file) {

        // Cleared before setChecked for the same recycled-row reason as in bindFileViewHolder.
        holder.checkBox.setOnCheckedChangeListener(null);

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onItemLongClick(file);
                }
                return true;
            }
        });

        if (selectMode == 1) {
            // Folders skip isSelectable and the suffix filter; checkboxMode alone decides whether
            // their checkbox appears.
            if (checkboxMode == 0) {
                holder.checkBox.setVisibility(View.VISIBLE);
                if (listener != null) {
                    boolean isItemChecked = listener.isItemChecked(file);
                    holder.checkBox.setEnabled(true);
                    holder.checkBox.setChecked(isItemChecked);
                    holder.checkBox.setButtonDrawable(R.drawable.checkbox_group_member);
                    holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            listener.onItemChecked(isChecked, file);
                        }
                    });
                }
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }

        holder.nameView.setText(file.getName());

        if (pageType == 20497) {

            SpannableString spannableString = new SpannableString(file.getName());
            if (!StringUtils2.isEmpty(keyword) && file.getName().contains(keyword)) {
                spannableString = highlightKeyword(file.getName(), keyword, spannableString);
                holder.nameView.setText(spannableString);
            }
        }

        // Every folder gets the same fixed icon, and no thumbnail is loaded.
        holder.icon.setImageResource(R.drawable.ic_folder_private);
    }

    /**
     * Stores the list reference; it must not be null, because matchesSuffix calls isEmpty on it.
     */
    public void setSupports(List<String> suffixFilter) {
        this.suffixFilter = suffixFilter;
    }

    public void setFolderEnable(int checkboxMode) {
        this.checkboxMode = checkboxMode;
    }

    public void setSuperAdmin(boolean allEditable) {
        this.allEditable = allEditable;
    }

    /**
     * Like the other setters, this only records a value; the caller must rebind rows, for example
     * with notifyDataSetChanged, before it shows.
     */
    public void setEditMode(int selectMode) {
        this.selectMode = selectMode;
    }

    public void setComeFrom(int pageType) {
        this.pageType = pageType;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setOnFileActionListener(OnFileActionListener listener) {
        this.listener = listener;
    }

    /**
     * isItemChecked is queried while a row binds, onItemChecked fires when the user toggles a box,
     * and onParentFolderClick fires only from file rows on the 20497 page type.
     */
    public interface OnFileActionListener {

        void onItemChecked(boolean isChecked, CloudDiskFile1 file);

        boolean isItemChecked(CloudDiskFile1 file);

        void onItemLongClick(CloudDiskFile1 file);

        void onParentFolderClick(CloudDiskFile1 file);
    }

    /**
     * Looks up the folder row's views once, so binding avoids repeated findViewById calls.
     */
    private class FolderViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        ImageView icon;
        CheckBox checkBox;
        TextView nameView;
        TextView countView;

        public FolderViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            icon = (ImageView) this.itemView.findViewById(R.id.iv_icon);
            nameView = (TextView) this.itemView.findViewById(R.id.tv_name);
            countView = (TextView) this.itemView.findViewById(R.id.tv_count);
            checkBox = (CheckBox) this.itemView.findViewById(R.id.cb_selector);
        }
    }

    /**
     * The icon is cast to RoundedImageView, so the file layout's iv_icon must be of that class.
     */
    private class FileViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        RoundedImageView icon;
        TextView nameView;
        CheckBox checkBox;
        TextView sizeView;
        TextView folderView;

        public FileViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            icon = (RoundedImageView) this.itemView.findViewById(R.id.iv_icon);
            nameView = (TextView) this.itemView.findViewById(R.id.tv_name);
            checkBox = (CheckBox) this.itemView.findViewById(R.id.cb_selector);
            sizeView = (TextView) this.itemView.findViewById(R.id.tv_size);
            folderView = (TextView) this.itemView.findViewById(R.id.tv_folder);
        }
    }
}
