/*
 * Turns a list of replies into list rows and routes every tap in a row to one ReplyItemListener.
 * getView fills in the name, relative time, content, like count and delete button. bindSubReplies
 * then adds one text line under the reply for each answer. Listeners are attached again on every
 * bind, because rows are reused and each listener captures the reply at its current position. The
 * adapter changes no reply itself; it only reports actions, so any change to the data is left to
 * the listener.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.resource.flower.UserFlower;

import java.util.List;

/**
 * Replies of a notice or topic, each with the answers to it. Taps go to the ReplyItemListener: the
 * name opens the user, the text answers the reply, an answer answers that answer; like, and delete
 * for the user's own replies or with the delete right of auth.
 */
public class TopicReplyAdapter extends BaseAdapter {

    protected final Context context;
    protected final List<TopicReply> replies;
    /**
     * May be null; then only the user's own replies get a delete button.
     */
    protected final OperationAuth auth;
    protected ReplyItemListener replyItemListener;
    /**
     * Read when a name is tapped, not when the row is bound, so locking also takes effect on rows
     * already on screen.
     */
    private boolean userClickLocked;

    public TopicReplyAdapter(Context context, List<TopicReply> replies, OperationAuth auth) {
        this.context = context;
        this.replies = replies;
        this.auth = auth;
    }

    public void setReplyItemListener(ReplyItemListener replyItemListener) {
        this.replyItemListener = replyItemListener;
    }

    /**
     * While locked, taps on user names are ignored.
     */
    public void setUserClickLocked(boolean userClickLocked) {
        this.userClickLocked = userClickLocked;
    }

    @Override
    public int getCount() {
        return replies.size();
    }

    @Override
    public TopicReply getItem(int position) {
        return replies.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_topic_reply, parent, false);
        }
        final TopicReply reply = getItem(position);
        TextView nameView = (TextView) view.findViewById(R.id.tv_reply_name);
        nameView.setText(reply.getCreater_name());
        nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!userClickLocked && replyItemListener != null) {
                    // Both ids are turned into strings by concatenating them with an empty string.
                    replyItemListener.onUserClick(reply.getCreater_id() + "", reply.getCreaterPuid() + "");
                }
            }
        });
        ((TextView) view.findViewById(R.id.tv_reply_time)).setText(DateUtils.getRelativeTimeSpanString(reply.getCreate_time()));
        TextView contentView = (TextView) view.findViewById(R.id.tv_reply_content);
        // Replies whose top is 1 have their content wrapped in the pinned-reply format string; the
        // others show the raw content.
        contentView.setText(reply.getTop() == 1 ? context.getString(R.string.topic_reply_top, reply.getContent()) : reply.getContent());
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (replyItemListener != null) {
                    replyItemListener.onReply(reply);
                }
            }
        });
        // Returning true consumes the long press even when no listener is set, so no click follows
        // it.
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (replyItemListener != null) {
                    replyItemListener.onLongClick(reply);
                }
                return true;
            }
        });
        // The parent reply's position is passed on, so a tap on an answer can report which row it
        // sits under.
        bindSubReplies((LinearLayout) view.findViewById(R.id.ll_sub_replies), reply, position);

        TextView praiseView = (TextView) view.findViewById(R.id.tv_reply_praise);
        // The same like count is formatted into either the liked or the not-liked string, chosen
        // by isPraise being 1.
        praiseView.setText(context.getString(reply.getIsPraise() == 1 ? R.string.topic_reply_praised : R.string.topic_reply_praise, reply.getPraiseCount()));
        praiseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (replyItemListener != null) {
                    replyItemListener.onPraise(reply);
                }
            }
        });
        // This button and a tap on the content both end in onReply.
        view.findViewById(R.id.tv_reply_reply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (replyItemListener != null) {
                    replyItemListener.onReply(reply);
                }
            }
        });
        View deleteView = view.findViewById(R.id.tv_reply_delete);
        // A reply is the user's own when its creator id, as a string, equals the logged-in user's
        // id; a delete value of 1 in auth shows the button on every reply.
        boolean own = (reply.getCreater_id() + "").equals(LoginManager.getInstance(context).getCurrentUserId());
        deleteView.setVisibility(own || (auth != null && auth.getDelete() == 1) ? View.VISIBLE : View.GONE);
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (replyItemListener != null) {
                    replyItemListener.onDelete(reply);
                }
            }
        });
        return view;
    }

    /**
     * One line per answer ("name: text", or "name replies to name: text"); a tap answers it.
     */
    private void bindSubReplies(LinearLayout layout, TopicReply reply, final int position) {
        // A recycled row still holds the previous reply's answer views, so the layout is cleared
        // first.
        layout.removeAllViews();
        List<TopicReply> subReplies = reply.getSecond_data();
        if (subReplies == null || subReplies.isEmpty()) {
            layout.setVisibility(View.GONE);
            return;
        }
        layout.setVisibility(View.VISIBLE);
        // 6dp in pixels: on a screen with density 2.0 this is 12.
        int padding = (int) (6 * context.getResources().getDisplayMetrics().density);
        for (final TopicReply subReply : subReplies) {
            TextView textView = new TextView(context);
            textView.setPadding(padding, padding, padding, padding);
            // An answer to another answer names both users; a direct answer to the reply names
            // only its writer.
            TopicReply replyTo = subReply.getReplyTo();
            if (replyTo != null) {
                textView.setText(context.getString(R.string.topic_reply_to, subReply.getCreater_name(), replyTo.getReplyToName(), subReply.getContent()));
            } else {
                textView.setText(context.getString(R.string.topic_reply_sub, subReply.getCreater_name(), subReply.getContent()));
            }
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (replyItemListener != null) {
                        // The answer itself goes to the listener, together with the position of
                        // the reply it sits under.
                        replyItemListener.onReplyToReply(subReply, position);
                    }
                }
            });
            layout.addView(textView);
        }
    }

    /**
     * What the user does with a reply row.
     */
    public interface ReplyItemListener {
        /**
         * Gets the reply creator's id and puid, both already turned into strings.
         */
        void onUserClick(String uid, String puid);

        /**
         * position is the list position of the reply holding the answer, not a position among its
         * answers.
         */
        void onReplyToReply(TopicReply reply, int position);

        void onReply(TopicReply reply);

        void onDelete(TopicReply reply);

        void onEdit(TopicReply reply, int position);

        void onPraise(TopicReply reply);

        UserFlower getFlower(TopicReply reply);

        void onAddFriend(TopicReply reply);

        void onExpand();

        void onSubReplyClick(TopicReply reply, TopicReply subReply);

        void onLongClick(TopicReply reply);

        void onMoreAction(TopicReply reply, int position);
    }
}
