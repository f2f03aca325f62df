/*
 * Binds the rows of a list of ClassPPT items for batch editing; the adapter keeps no selection or
 * order of its own. Each bind asks the listener whether the item is selected and reports check
 * changes to it. Touching a row's handle asks the listener to start a drag. The list is held as
 * passed, so the host reorders it and then notifies the adapter.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.ClassPPT;

import java.util.List;

/**
 * The rows of the batch PPT edit: a check box, the title and a handle that starts a drag.
 */
public class PptTaskAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final List<ClassPPT> pptList;
    private PptTaskAdapterListener listener;

    public PptTaskAdapter(Context context, List<ClassPPT> pptList) {
        this.context = context;
        this.pptList = pptList;
    }

    public void setPptTaskAdapterListener(PptTaskAdapterListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_ppt_task_edit, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        final ClassPPT ppt = pptList.get(position);
        ((TextView) holder.itemView.findViewById(R.id.tv_ppt_title)).setText(ppt.getTitle());
        CheckBox checkBox = (CheckBox) holder.itemView.findViewById(R.id.cb_select);
        // The holder is recycled, so the old listener is removed before the state is set;
        // otherwise setChecked would report the previous row's item as changed.
        checkBox.setOnCheckedChangeListener(null);
        // Without a listener, every row shows unchecked.
        checkBox.setChecked(listener != null && listener.isSelected(ppt));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (listener != null) {
                    listener.onCheckedChanged(ppt, isChecked);
                }
            }
        });
        holder.itemView.findViewById(R.id.iv_drag).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the first touch of the handle starts a drag; returning false leaves the
                // event unconsumed for other handlers.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN && listener != null) {
                    listener.onStartDrag(holder);
                }
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return pptList.size();
    }

    public interface PptTaskAdapterListener {
        void onStartDrag(RecyclerView.ViewHolder viewHolder);

        void onCheckedChanged(ClassPPT classPPT, boolean checked);

        boolean isSelected(ClassPPT classPPT);
    }
}
