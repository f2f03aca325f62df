package com.elnoren.mobile.chat.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.contacts.ContactPersonInfo;

import java.util.List;

/**
 * The people who joined a face-to-face group so far, one name per grid cell.
 */
public class FaceToFacePersonAdapter extends RecyclerView.Adapter<FaceToFacePersonAdapter.Holder> {
    private final Context context;
    /**
     * The caller's list is kept, not copied; additions show once the caller notifies the adapter.
     */
    private final List<ContactPersonInfo> persons;

    public FaceToFacePersonAdapter(Context context, List<ContactPersonInfo> persons) {
        this.context = context;
        this.persons = persons;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Cells are plain TextViews built in code, with no layout file.
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        // 56dp in pixels; at density 3 that is 168 px.
        view.setMinHeight((int) (56 * context.getResources().getDisplayMetrics().density));
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        ContactPersonInfo person = persons.get(position);
        // A person with no uid could not be resolved and has no name to show.
        ((TextView) holder.itemView).setText(person == null ? "" : person.getShowName(context));
    }

    @Override
    public int getItemCount() {
        return persons.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(TextView view) {
            super(view);
        }
    }
}
