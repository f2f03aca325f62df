package com.elnoren.mobile.clouddisk.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;

import java.util.List;

/**
 * Rows of the folder picker: a folder's name and a "next" button that opens it (shown when the
 * ItemListener says the folder can take the moved items); rows that are not selectable are
 * greyed out. Files are plain rows. The SelectionListener is held but not called here: the
 * picker's callbacks read a CloudSelectionFragment container, and CloudChooseFolderActivity,
 * the picker's only host, is none.
 */
public class FileAdapter extends RecyclerView.Adapter<FileAdapter.ViewHolder> {
    private final Context context;
    private final List<CloudDiskFile1> files;
    private ItemListener itemListener;
    private SelectionListener selectionListener;

    public FileAdapter(Context context, List<CloudDiskFile1> files) {
        this.context = context;
        // The list is held, not copied; changes to it need a notify call by the caller.
        this.files = files;
    }

    public void setItemListener(ItemListener itemListener) {
        this.itemListener = itemListener;
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * position must be below getItemCount().
     */
    public CloudDiskFile1 getFile(int position) {
        return files.get(position);
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.move_cloud_folder_item_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final CloudDiskFile1 file = files.get(position);
        holder.nameView.setText(file.getName());
        // Without an ItemListener every row is selectable and no row gets a next button.
        boolean selectable = itemListener == null || itemListener.isSelectable(file);
        holder.nameView.setTextColor(context.getResources().getColor(selectable ? R.color.color_333333 : R.color.color_cccccc));
        // Files never get a next button; only folders can be opened.
        boolean movable = itemListener != null && !file.isIsfile() && itemListener.isMovable(file);
        holder.nextButton.setVisibility(movable ? View.VISIBLE : View.GONE);
        // Set on every bind because holders are recycled. The button can only be tapped when
        // visible, and it is visible only when itemListener is non-null.
        holder.nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemListener.onFolderClick(file);
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        Button nextButton;

        ViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tvName);
            nextButton = itemView.findViewById(R.id.btnNext);
        }
    }

    /**
     * isSelectable greys a row out, isMovable shows the folder's next button, and onFolderClick is
     * called by that button.
     */
    public interface ItemListener {
        void onFolderClick(CloudDiskFile1 item);

        boolean isSelectable(CloudDiskFile1 file);

        boolean isMovable(CloudDiskFile1 file);
    }

    public interface SelectionListener {
        boolean isSelected(CloudDiskFile1 item);

        void onSelectionChanged(boolean selected, CloudDiskFile1 item);

        void onSelectionCleared(CloudDiskFile1 item);
    }
}
