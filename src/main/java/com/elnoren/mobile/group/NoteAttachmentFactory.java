package com.elnoren.mobile.group;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.note.AttNote;
import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.user.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the attachments that stand for a note or a notice when it is attached to, or sent
 * with, something else.
 */
public class NoteAttachmentFactory {

    /** At most this many pictures of a note go into its attachment. */
    private static final int MAX_IMAGES = 9;

    /**
     * The note as one note attachment, created by the current user. withContent also copies the
     * note's text and its first pictures into the attachment.
     */
    public static List<Attachment> createAttachments(Context context, Note note, boolean withContent) {
        List<Attachment> attachments = new ArrayList<>();
        // A null note yields an empty list, never null, so callers can iterate the result
        // directly.
        if (note == null) {
            return attachments;
        }
        AttNote attNote = new AttNote();
        attNote.setCid(note.getCid());
        attNote.setTitle(note.getTitle());
        attNote.setShareUrl(note.getShareUrl());
        attNote.setCreateTime(note.getCreateTime());
        UserInfo user = LoginManager.getInstance(context).getCurrentUser();
        // With no logged-in user the creator fields stay unset.
        if (user != null) {
            attNote.setCreatorId(user.getPuid());
            attNote.setCreatorName(user.getRealName());
            attNote.setCreatorAvatar(user.getAvatarUrl());
        }
        if (withContent) {
            ContentItems contentItems = new ContentItems(context);
            contentItems.setContentText(note.getContent());
            // Only the plain text of the parsed content is kept, with surrounding whitespace
            // trimmed.
            attNote.setContentTxt(contentItems.getTxtContentText().trim());
            ArrayList<String> images = new ArrayList<>();
            for (NoteImage image : contentItems.getNoteImages()) {
                // The limit is checked before adding, so it counts kept URLs. Pictures with an
                // empty URL are skipped and don't use up a slot: of 12 pictures with 2 empty URLs,
                // the first 9 non-empty ones are kept.
                if (images.size() >= MAX_IMAGES) {
                    break;
                }
                if (!TextUtils.isEmpty(image.getImgUrl())) {
                    images.add(image.getImgUrl());
                }
            }
            attNote.setImages(images);
        }
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(Attachment.TYPE_NOTE);
        attachment.setAtt_note(attNote);
        attachments.add(attachment);
        return attachments;
    }

    /** The notice as one notice attachment (e.g. to send it to chats). */
    public static List<Attachment> createAttachments(Context context, NoticeInfo notice) {
        List<Attachment> attachments = new ArrayList<>();
        // Same rule as for notes: null gives an empty list.
        if (notice == null) {
            return attachments;
        }
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(Attachment.TYPE_NOTICE);
        attachment.setAtt_notice(notice);
        attachments.add(attachment);
        return attachments;
    }
}
