/*
 * Renders a note attachment (type 2) as a card with an optional thumbnail, a title, a content
 * preview and the creator's name, and opens the note when tapped. bindAttachment fills the texts
 * first. It then uses which texts ended up visible to decide fallbacks, line limits, text styling,
 * and whether the thumbnail loads at once or after layout. buildImageUrl rewrites the note's first
 * image URL to request a 68dp-wide thumbnail. unbind is extended to clear the creator line's
 * listeners, and getRlcontainer exposes the container view to callers.
 */
package com.elnoren.mobile.attachment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.common.ExtraConstants;
import com.elnoren.mobile.note.AttNote;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.FileDownloader;
import com.gartetor.util.ScreenUtil;
import com.gartetor.util.StringUtils2;

import java.util.List;
import java.util.regex.Pattern;

public class NoteView2 extends AttachmentView {
    private ImageView headerImage;
    private TextView titleText;
    private TextView contentText;
    private TextView groupText;
    private View container;

    public View getRlcontainer() {
        return container;
    }

    private Context context;

    /**
     * Starts true and nothing in this class changes it, so the creator line uses the blue colour.
     */
    private boolean highlighted = true;

    private ImageView removeButton;

    public NoteView2(@NonNull Context context) {
        this(context, null);
    }

    public NoteView2(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public NoteView2(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.attachment_view_note, this, true);
        this.context = context;
        headerImage = (ImageView) findViewById(R.id.ivImage);
        titleText = (TextView) findViewById(R.id.tvTitle);
        contentText = (TextView) findViewById(R.id.tvContent);
        groupText = (TextView) findViewById(R.id.tvGroup);
        container = findViewById(R.id.rlcontainer);
        removeButton = (ImageView) findViewById(R.id.iv_remove);
    }

    @Override
    public void unbind() {
        super.unbind();
        // Clears the creator line's own tap and long-press listeners in addition to the base
        // cleanup.
        groupText.setOnClickListener(null);
        groupText.setOnLongClickListener(null);
    }

    @Override
    public void bindAttachment() {
        if (attachment != null && attachment.getAttachmentType() == 2 && attachment.getAtt_note() != null) {
            final AttNote attNote = attachment.getAtt_note();
            if (StringUtils2.isEmpty(attNote.getTitle())) {
                titleText.setVisibility(View.GONE);
            } else {
                titleText.setText(attNote.getTitle());
                titleText.setVisibility(View.VISIBLE);
            }
            if (StringUtils2.isEmpty(attNote.getContentTxt())) {
                contentText.setVisibility(View.GONE);
            } else {
                contentText.setText(attNote.getContentTxt());
                contentText.setVisibility(View.VISIBLE);
            }
            // A note with images but no title or text gets a fixed picture label as its title, so
            // the card is not left empty.
            if (attNote.getImages() != null && !attNote.getImages().isEmpty() &&
                    StringUtils2.isEmpty(attNote.getTitle()) && StringUtils2.isEmpty(attNote.getContentTxt())) {
                titleText.setText("图片");
                titleText.setVisibility(View.VISIBLE);
            }

            groupText.setText(attNote.getCreatorName());
            groupText.setVisibility(View.VISIBLE);
            // The header image has not been updated yet in this bind, so its visibility here is
            // whatever the layout or the previous bind left. When all three views are hidden, the
            // title falls back to the notes tab string.
            if (headerImage.getVisibility() == View.GONE && titleText.getVisibility() == View.GONE && contentText.getVisibility() == View.GONE) {
                titleText.setText(context.getString(R.string.tab_note));
                titleText.setVisibility(View.VISIBLE);
            }

            if (highlighted) {
                groupText.setTextColor(Color.parseColor("#FF0099ff"));
            } else {
                groupText.setTextColor(Color.parseColor("#FF999999"));
            }
            final String imageUrl = buildImageUrl(attNote);
            // With both title and content shown, the thumbnail size depends on how many lines the
            // content wraps to, and that is only known after layout. Posting the work to
            // contentText defers it until then. If the content takes two lines, the thumbnail is
            // set to a 60dp square.
            if (titleText.getVisibility() == View.VISIBLE && contentText.getVisibility() == View.VISIBLE) {
                titleText.setMaxLines(1);
                contentText.post(new Runnable() {
                    @Override
                    public void run() {
                        if (StringUtils2.isEmpty(imageUrl)) {
                            headerImage.setVisibility(View.GONE);
                        } else {
                            if (contentText.getLineCount() == 2) {
                                ViewGroup.LayoutParams params = headerImage.getLayoutParams();
                                params.width = ScreenUtil.dp2px(context, 60);
                                params.height = ScreenUtil.dp2px(context, 60);
                                headerImage.setLayoutParams(params);
                            }
                            ActivityUtils.loadImage(context, imageUrl, headerImage, R.drawable.bg_img_default_att_header);
                            headerImage.setVisibility(View.VISIBLE);
                        }
                    }
                });

            } else {
                // When the title and content are not both shown, the thumbnail keeps its current
                // size and loads straight away.
                if (StringUtils2.isEmpty(imageUrl)) {
                    headerImage.setVisibility(View.GONE);
                } else {
                    ActivityUtils.loadImage(context, imageUrl, headerImage, R.drawable.bg_img_default_att_header);
                    headerImage.setVisibility(View.VISIBLE);
                }
                // Content shown alone is styled like a title, in 14sp dark grey. In every other
                // case it goes back to 12sp light grey, which undoes a previous bind's styling.
                if (titleText.getVisibility() == View.GONE && contentText.getVisibility() == View.VISIBLE) {
                    contentText.setTextSize(14);
                    contentText.setTextColor(Color.parseColor("#333333"));
                } else {
                    contentText.setTextSize(12);
                    contentText.setTextColor(Color.parseColor("#999999"));
                }
            }
            // Both branches reset the listener, so switching removeMode between binds leaves no
            // old remove handler.
            if (removeMode == 1) {
                removeButton.setVisibility(VISIBLE);
                removeButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onRemove();
                    }
                });
            } else {
                removeButton.setVisibility(GONE);
                removeButton.setOnClickListener(null);
            }


            // Taps bypass the inherited click listeners and start ShowNoteActivity directly. The
            // intent carries the notebook id and name, the note id and a constant origin code.
            // attNote is final so that this listener can capture it.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), ShowNoteActivity.class);
                    intent.putExtra(ExtraConstants.EXTRA_FROM, ExtraConstants.CODE_21);
                    intent.putExtra("notebookCid", attNote.getNoteBookCid());
                    intent.putExtra("notebookName", attNote.getNoteBookName());
                    intent.putExtra("noteId", attNote.getCid());
                    getContext().startActivity(intent);
                }
            });

        } else {
            unbind();
        }
    }


    private String buildImageUrl(AttNote att_note) {
        // Stays null when the note has no images, and bindAttachment treats null as "hide the
        // thumbnail".
        String imageUrl = null;
        int dp_68 = ScreenUtil.dp2px(context, 68);
        if (att_note.getImages() != null && !att_note.getImages().isEmpty()) {
            List<String> images = att_note.getImages();
            // Only the first image is used as the thumbnail.
            imageUrl = images.get(0);
            if (!StringUtils2.isEmpty(imageUrl)) {
                int rw = 0;
                int rh = 0;
                // A non-numeric rw or rh is only logged. A value parsed before the failure is
                // kept, and the other one stays 0.
                try {
                    String rwString = FileDownloader.getUrlParam(imageUrl, "rw");
                    if (!StringUtils2.isEmpty(rwString)) {
                        rw = Integer.parseInt(rwString);
                    }
                    String rhString = FileDownloader.getUrlParam(imageUrl, "rh");
                    if (!StringUtils2.isEmpty(rhString)) {
                        rh = Integer.parseInt(rhString);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                int w = dp_68;
                // A missing or zero dimension gives a 68dp square; otherwise integer division
                // truncates the scaled height. For example, with 68dp = 204px, rw=400 and rh=300,
                // h = 300*204/400 = 153, which gives the size token 204_153Q50.
                int h = rw == 0 || rh == 0 ? dp_68 : Math.round(rh * w / rw);
                // String.replace swaps every occurrence of "origin" for the size token.
                if (imageUrl.contains("origin")) {
                    String size = w + "_" + h + "Q50";
                    imageUrl = imageUrl.replace("origin", size);
                } else if (imageUrl.contains("star3")) {
                    String imageSize = "[1-9][0-9]+_[1-9][0-9]+[c|f]*[Q50]*";
                    Pattern p = Pattern.compile(imageSize);
                    String size = w + "_" + h + "Q50";
                    imageUrl = p.matcher(imageUrl).replaceFirst(size);
                }
            }
        }


        return imageUrl;
    }
}
