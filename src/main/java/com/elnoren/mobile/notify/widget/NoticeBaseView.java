package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.attachment.AttachmentViewLayout;
import com.elnoren.mobile.notify.NoticeInfo;

/**
 * Base of a view that shows one notice: the subclass inflates its views in initViews (run by the
 * constructors) and binds a notice in setData.
 */
public abstract class NoticeBaseView extends LinearLayout {

    protected Context context;
    protected NoticeInfo notice;
    protected TextView contentView;
    protected LinearLayout imageLayout;
    protected AttachmentViewLayout attachmentView;
    /** The width the content may take, in px. */
    protected int contentWidth;
    /** Set once the rich content has been loaded into contentView. */
    protected boolean contentEdited;

    /**
     * The context is stored before initViews so that subclasses can use it there.
     */
    public NoticeBaseView(Context context) {
        super(context);
        this.context = context;
        setOrientation(VERTICAL);
        // initViews runs inside the base constructor, before the subclass's field initialisers. It
        // must not rely on fields the subclass initialises in their declarations.
        initViews();
    }

    public NoticeBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setOrientation(VERTICAL);
        initViews();
    }

    protected abstract void initViews();

    public abstract void setData(NoticeInfo notice);
}
