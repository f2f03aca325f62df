/*
 * Binds a list of ClassPPT to rows of item_class_ppt, one row per item, each row showing the
 * item's title.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.ClassPPT;

import java.util.List;

/**
 * The rows of a class's slide shows: their titles in list order.
 */
public class ClassPptAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final List<ClassPPT> pptList;

    /**
     * Keeps the caller's list itself, not a copy, so the caller changes the rows by changing that
     * list and notifying the adapter.
     */
    public ClassPptAdapter(Context context, List<ClassPPT> pptList) {
        this.context = context;
        this.pptList = pptList;
    }

    /**
     * Positions map straight to list indexes because there are no header rows.
     */
    public ClassPPT getItem(int position) {
        return pptList.get(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_class_ppt, parent, false);
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is created; the
        // title view is looked up on each bind rather than held in the holder.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView.findViewById(R.id.tv_ppt_title)).setText(pptList.get(position).getTitle());
    }

    @Override
    public int getItemCount() {
        return pptList.size();
    }
}
