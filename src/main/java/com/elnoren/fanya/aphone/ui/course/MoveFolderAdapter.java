/*
 * A ListView adapter for a folder picker used when moving resources. Each row is a Resource parsed
 * into FolderInfo by ResourceUtils.parseFolderInfo. A row's name is greyed out when the folder is
 * the current folder, the parent folder, or one of the resources being moved. A Next button is
 * shown only where browsing into subfolders is allowed. setSelectedResources switches between the
 * rules for "nothing selected" and "moving a selection", and Next taps go to the
 * FolderActionListener.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceUtils;
import com.elnoren.mobile.util.ListUtils;

import java.util.List;

public class MoveFolderAdapter extends BaseAdapter {

    private Context context;

    private LayoutInflater inflater;

    private List<Resource> resources;

    private List<Resource> selectedResources;

    /**
     * Computed only when setSelectedResources is called; it is true only for a non-empty
     * selection.
     */
    private boolean hasResources;

    private long currentFolderId;

    private long parentFolderId;

    private FolderActionListener listener;

    public MoveFolderAdapter(Context context,
                             List<Resource> resources, long currentFolderId, long parentFolderId) {
        this.context = context;
        this.resources = resources;
        this.inflater = LayoutInflater.from(context);
        this.parentFolderId = parentFolderId;
        this.currentFolderId = currentFolderId;
    }

    public void setSelectedResources(List<Resource> selectedResources) {
        this.hasResources = !ListUtils.isEmpty(selectedResources);
        this.selectedResources = selectedResources;
    }

    @Override
    public int getCount() {
        // A null or empty list gives zero rows.
        return ListUtils.isEmpty(resources) ? 0 : resources.size();
    }

    @Override
    public Object getItem(int position) {
        // Parses a new FolderInfo on every call; getView relies on the result being a FolderInfo.
        return ResourceUtils.parseFolderInfo(resources.get(position));
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FolderViewHolder holder = null;
        View view = null;
        if (convertView == null) {
            holder = new FolderViewHolder();
            view = inflater.inflate(R.layout.move_data_folder_item_layout, null);
            holder.nameView = (TextView) view.findViewById(R.id.tvName);
            holder.nextButton = (Button) view.findViewById(R.id.btnNext);
            holder.iconView = (ImageView) view.findViewById(com.elnoren.email.R.id.iv_icon);
            view.setTag(holder);
        } else {
            holder = (FolderViewHolder) convertView.getTag();
            view = convertView;
        }
        bindFolder(holder, (FolderInfo) getItem(position),
                resources.get(position));
        return view;
    }

    private void bindFolder(FolderViewHolder holder,
                            final FolderInfo folder, Resource resource) {
        // Example with a selection: when the current folder is 5, the parent is 2 and folder 9 is
        // being moved, rows 5, 2 and 9 are grey and all other rows are dark.
        if (!hasResources) {
            if (currentFolderId == folder.getCfid()
                    || parentFolderId == folder.getCfid()) {
                holder.nameView.setTextColor(context.getResources().getColor(
                        R.color.color_cccccc));
            } else {
                holder.nameView.setTextColor(context.getResources().getColor(
                        R.color.color_333333));
            }
        } else {
            if (parentFolderId == folder.getCfid()
                    || currentFolderId == folder.getCfid() || containsFolder(folder.getCfid())) {
                holder.nameView.setTextColor(context.getResources().getColor(
                        R.color.color_cccccc));
            } else {
                holder.nameView.setTextColor(context.getResources().getColor(
                        R.color.color_333333));
            }
        }

        // With no selection, Next is hidden for folders with no sub-resources and for the parent
        // row. With a selection, it is also hidden everywhere when the current folder is itself
        // being moved, for cfid -1, and for any folder being moved.
        if (!hasResources) {
            if (ListUtils.isEmpty(resource.getSubResource()) || parentFolderId == folder.getCfid()) {
                holder.nextButton.setVisibility(View.GONE);
            } else {
                holder.nextButton.setVisibility(View.VISIBLE);
            }
        } else {
            if (containsFolder(currentFolderId) || folder.getCfid() == -1
                    || containsFolder(folder.getCfid()) || ListUtils.isEmpty(resource.getSubResource())) {
                holder.nextButton.setVisibility(View.GONE);
            } else {
                holder.nextButton.setVisibility(View.VISIBLE);
            }
        }

        // The click listener is set again on every bind because rows are recycled; it captures
        // this row's folder. The boolean returned by onNextClicked is ignored.
        holder.nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNextClicked(folder);
                }
            }
        });
        holder.nameView.setText(folder.getFolderName());
    }

    /**
     * Only selected resources whose cataid equals the fixed code are parsed as folders and
     * compared by cfid; the loop stops at the first match, and an empty selection returns false.
     */
    private boolean containsFolder(long cfid) {
        boolean contains = false;
        if (!ListUtils.isEmpty(selectedResources)) {
            for (int i = 0; i < selectedResources.size(); i++) {
                Resource selectedResource = selectedResources.get(i);
                if (selectedResource.getCataid().equalsIgnoreCase(
                        "100000017")) {
                    if (ResourceUtils.parseFolderInfo(selectedResource).getCfid() == cfid) {
                        contains = true;
                        break;
                    }
                }
            }
        }
        return contains;
    }

    /**
     * Stored in each row view's tag so recycled rows skip the findViewById lookups.
     */
    static class FolderViewHolder {
        TextView nameView;
        ImageView iconView;
        Button nextButton;
    }

    public void setListener(FolderActionListener listener) {
        this.listener = listener;
    }

    /**
     * Only onNextClicked is called from this adapter.
     */
    public interface FolderActionListener {

        boolean onNextClicked(FolderInfo folderInfo);

        boolean canSelectFolder(FolderInfo folderInfo);

        void onFolderOpened(FolderInfo folderInfo);
    }

}
