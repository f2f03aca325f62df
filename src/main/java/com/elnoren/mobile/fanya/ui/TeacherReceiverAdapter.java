/*
 * Shows contacts as rows, each with a name and a check box, and keeps no selection of its own.
 * Each bind asks SelectionListener.onCheckSelected for the row's state, and each toggle by the
 * user goes to onSelectionChanged. The listener therefore owns the selection, and its answers must
 * agree with the changes it was told about.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.elnoren.mobile.R;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import java.util.List;

/**
 * Rows of teachers with a check box each. Whether a row is checked is asked of the listener, and
 * a check change is reported to it.
 */
public class TeacherReceiverAdapter extends RecyclerView.Adapter<TeacherReceiverAdapter.ViewHolder> {

    private final List<ContactPersonInfo> teachers;
    private final LayoutInflater inflater;
    /**
     * Without a listener, every row binds unchecked and toggles are dropped.
     */
    private SelectionListener selectionListener;

    public TeacherReceiverAdapter(List<ContactPersonInfo> teachers, Context context) {
        this.teachers = teachers;
        this.inflater = LayoutInflater.from(context);
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_teacher_receiver, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ContactPersonInfo info = teachers.get(position);
        holder.nameView.setText(info.getName());
        // The old listener is cleared first because a recycled holder still carries the listener
        // of the contact it showed before. Without this, setChecked would report the restored
        // state as a change for that other contact.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(selectionListener != null && selectionListener.onCheckSelected(info));
        // The new listener captures this row's contact, so a later toggle reports the right one.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (selectionListener != null) {
                    selectionListener.onSelectionChanged(isChecked, info);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return teachers.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final CheckBox checkBox;
        final TextView nameView;

        ViewHolder(View itemView) {
            super(itemView);
            checkBox = (CheckBox) itemView.findViewById(R.id.cb_selected);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }

    public interface SelectionListener {
        boolean onCheckSelected(ContactPersonInfo info);

        void onSelectionChanged(boolean isSelected, ContactPersonInfo info);
    }
}
