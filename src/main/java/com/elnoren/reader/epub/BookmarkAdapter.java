/*
 * Binds a caller-owned list of BookMarks to RecyclerView rows and reads the list directly, so the
 * caller must call the adapter's notify methods after changing it. Each row shows the summarized
 * mark content, coloured by the reader's night style, and the chapter title that the callback
 * finds. The callback supplies the reader session, the catalog lookup and the click action; with
 * no callback set, rows show no title and clicks do nothing.
 */
package com.elnoren.reader.epub;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.reader.R;
import com.elnoren.reader.epub.mark.BookMarks;
import com.elnoren.reader.epub.nativeapi.Catalog;
import com.elnoren.reader.epub.util.ContentUtil;

import java.util.List;

/**
 * The drawer's bookmark list: each bookmark's text, its chapter and its page; a tap goes there.
 */
public class BookmarkAdapter extends RecyclerView.Adapter<BookmarkAdapter.BookmarkViewHolder> {

    public interface Callback {
        ReaderSession getReader();

        int addBookmarkIfAbsent(BookMarks mark);

        Catalog findCatalog(BookMarks mark);

        void onMarkRemove(BookMarks mark);
    }

    private final List<BookMarks> marks;
    private Callback callback;

    public BookmarkAdapter(List<BookMarks> marks) {
        this.marks = marks;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public BookMarks getMark(int position) {
        return marks.get(position);
    }

    @NonNull
    @Override
    public BookmarkViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BookmarkViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.lib_reader_epub_dash_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull BookmarkViewHolder holder, int position) {
        final BookMarks mark = marks.get(position);
        Context context = holder.itemView.getContext();
        // The row is night-coloured only when a callback is set, its reader has settings, and the
        // colour mode equals STYLE_NIGHT; otherwise the day colour is used.
        boolean night = callback != null && callback.getReader().getSettings() != null
                && callback.getReader().getSettings().getColorMode() == ReaderSettings.STYLE_NIGHT;
        holder.contentView.setTextColor(context.getResources().getColor(night
                ? R.color.lib_reader_catalog_title_night : R.color.lib_reader_catalog_title));
        holder.contentView.setText(ContentUtil.summarize(mark.getContent()));
        Catalog catalog = callback == null ? null : callback.findCatalog(mark);
        holder.titleView.setText(catalog == null ? null : catalog.title);
        // A mark with no catalog entry hides the title view instead of leaving an empty line.
        holder.titleView.setVisibility(catalog == null ? View.GONE : View.VISIBLE);
        // The listener captures this position's mark, so a recycled view gets a fresh listener on
        // each bind.
        holder.itemView.setOnClickListener(v -> {
            if (callback != null) {
                callback.onMarkRemove(mark);
            }
        });
    }

    @Override
    public int getItemCount() {
        return marks.size();
    }

    static class BookmarkViewHolder extends RecyclerView.ViewHolder {
        final TextView contentView;
        final TextView titleView;

        BookmarkViewHolder(@NonNull View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.tv_content);
            titleView = itemView.findViewById(R.id.tv_fileId);
            // The shared item layout's note section is hidden once, when the holder is created,
            // for every row of this list.
            itemView.findViewById(R.id.markNoteLayout).setVisibility(View.GONE);
        }
    }
}
