/*
 * Binds chapters to plain one-line rows, building each row's text from label and name. Two
 * settings change all rows: a keyword colours its first match red, and a selected id tints the
 * matching row; each setter redraws the whole list. Taps hand the chapter to an optional listener.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.fanya.common.model.Knowledge;
import com.gartetor.util.StringUtils2;

import java.util.List;

/**
 * Rows of course chapters ("label name"); the search keyword, when set, is shown in red and the
 * selected chapter is highlighted.
 */
public class KnowledgeAdapter extends RecyclerView.Adapter<KnowledgeAdapter.ViewHolder> {

    private final LayoutInflater inflater;
    private final List<Knowledge> knowledges;
    private OnKnowledgeClickListener onKnowledgeClickListener;
    /**
     * Null or empty means no keyword colouring.
     */
    private String keyword;
    private String selectedId;

    public KnowledgeAdapter(Context context, List<Knowledge> knowledges) {
        this.inflater = LayoutInflater.from(context);
        this.knowledges = knowledges;
    }

    public void setOnKnowledgeClickListener(OnKnowledgeClickListener onKnowledgeClickListener) {
        this.onKnowledgeClickListener = onKnowledgeClickListener;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
        notifyDataSetChanged();
    }

    public void setSelectedId(String selectedId) {
        this.selectedId = selectedId;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Knowledge knowledge = knowledges.get(position);
        // A null label drops the label and its space, e.g. label "1.2" and name "Intro" give "1.2
        // Intro", but a null label gives just "Intro".
        String text = (knowledge.label == null ? "" : knowledge.label + " ")
                + (knowledge.name == null ? "" : knowledge.name);
        SpannableString span = new SpannableString(text);
        if (!StringUtils2.isEmpty(keyword)) {
            // Only the first, case-sensitive match is coloured, e.g. "Intro" in "1.2 Intro" spans
            // 4 to 9.
            int start = text.indexOf(keyword);
            if (start >= 0) {
                span.setSpan(new ForegroundColorSpan(Color.RED), start, start + keyword.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        holder.textView.setText(span);
        // The background is set on every bind, so a recycled row does not keep an old highlight.
        holder.itemView.setBackgroundColor(StringUtils2.isEqual(selectedId, knowledge.id)
                ? 0xFFE8F2FF : Color.TRANSPARENT);
        // The listener field is read at tap time, so one set after binding still gets the calls.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onKnowledgeClickListener != null) {
                    onKnowledgeClickListener.onKnowledgeClick(knowledge);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return knowledges.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView textView;

        ViewHolder(View itemView) {
            super(itemView);
            // Uses the platform's text1 id, which simple_list_item_1 provides.
            textView = (TextView) itemView.findViewById(android.R.id.text1);
        }
    }

    public interface OnKnowledgeClickListener {
        void onKnowledgeClick(Knowledge knowledge);
    }
}
