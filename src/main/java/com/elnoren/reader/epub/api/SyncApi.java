/*
 * Builds the HTTP requests that sync labels, bookmarks and fonts with a remote service. GET URLs
 * get their query strings from the build…Url methods, and POST bodies come from the build…Form
 * methods as OkHttp form bodies. Everything is static and keeps no state apart from the public URL
 * fields, which the builders read on each call. Upload forms turn a record's operation into a
 * deleted flag of 1 or 0, and delete forms pass ids and uuids through unchanged.
 */
package com.elnoren.reader.epub.api;

import android.text.TextUtils;

import com.elnoren.reader.epub.mark.BookMarks;
import com.elnoren.reader.epub.mark.PageMark;

import okhttp3.FormBody;

public class SyncApi {

    /**
     * The URLs ending in "?" are completed by the build…Url methods below by appending key=value
     * pairs directly; the others have no builder here.
     */
    public static String uploadLabelUrl = "https://reader-sync.example/apis/label/uploadLabel";
    public static String getLabelsVersionUrl = "https://reader-sync.example/apis/label/getLabelsVersion?";
    public static String getLabelListUrl = "https://reader-sync.example/apis/label/getLabelList";
    public static String getBookmarksVersionUrl = "https://reader-sync.example/apis/bookmark/getBookmarksVersion?";
    public static String uploadBookmarkUrl = "https://reader-sync.example/apis/bookmark/uploadBookmark";
    public static String getBookmarkListUrl = "https://reader-sync.example/apis/bookmark/getBookmarkList";

    public static String getBookFontUrl = "https://reader-sync.example/apis/font/getBookFont?";

    /**
     * Appends the query to getBookFontUrl at call time, so reassigning that field changes every
     * later URL. For example, ("u1", 2, 20) gives the base followed by
     * "puid=u1&page=2&pageSize=20". Values go in verbatim, without URL encoding.
     */
    public static String buildBookFontUrl(String puid, int page, int pageSize) {
        return String.format(getBookFontUrl + "puid=%s&page=%d&pageSize=%d", puid, page, pageSize);
    }

    /**
     * modifyTime and deleted are inserted as the given strings, and a null one appears as the text
     * "null". pageSize and needCount are formatted as decimal integers.
     */
    public static String buildLabelsVersionUrl(String puid, String modifyTime, String deleted, int pageSize, int needCount) {
        return String.format(getLabelsVersionUrl + "puid=%s&modifyTime=%s&deleted=%s&pageSize=%d&needCount=%d", puid, modifyTime, deleted, pageSize, needCount);
    }

    public static String buildBookmarksVersionUrl(String puid, String modifyTime, String deleted, int pageSize, int needCount) {
        return String.format(getBookmarksVersionUrl + "puid=%s&modifyTime=%s&deleted=%s&pageSize=%d&needCount=%d", puid, modifyTime, deleted, pageSize, needCount);
    }

    /**
     * ids and uuids are each sent as one string field, so a list of several ids must already be
     * joined by the caller.
     */
    public static FormBody buildLabelDeleteForm(String puid, String ids, String uuids) {
        FormBody.Builder formBodyBuilder = new FormBody.Builder()
                .add("puid", puid)
                .add("ids", ids)
                .add("uuids", uuids);
        return formBodyBuilder.build();
    }

    /**
     * Sends the same three fields as buildLabelDeleteForm.
     */
    public static FormBody buildBookmarkDeleteForm(String puid, String ids, String uuids) {
        FormBody.Builder formBodyBuilder = new FormBody.Builder()
                .add("puid", puid)
                .add("ids", ids)
                .add("uuids", uuids);
        return formBodyBuilder.build();
    }

    public static FormBody buildBookmarkUploadForm(BookMarks bookMarks, String puid) {
        // deleted becomes 1 only when the stored operation equals the DELETE constant's ordinal,
        // so reordering that enum's constants would change what is sent.
        int deleted = 0;
        if (bookMarks.getOperation() == PageMark.OPERATION.DELETE.ordinal()) {
            deleted = 1;
        }
        // Both id and uuid carry the bookmark's uuid, and the numeric fields are sent as their
        // decimal text.
        FormBody.Builder formBodyBuilder = new FormBody.Builder()
                .add("id", bookMarks.getUuid())
                .add("uuid", bookMarks.getUuid())
                .add("puid", puid)
                .add("bookId", bookMarks.getBookId())
                .add("fileId", String.valueOf(bookMarks.getFileId()))
                .add("offset", String.valueOf(bookMarks.getOffset()))
                .add("contentId", String.valueOf(bookMarks.getContentId()))
                .add("content", bookMarks.getContent())
                .add("deleted", String.valueOf(deleted));
        return formBodyBuilder.build();
    }

    public static FormBody buildNoteUploadForm(PageMark pageMark, String puid) {

        // Uses the same DELETE ordinal check as the bookmark form.
        int deleted = 0;
        if (pageMark.getOperation() == PageMark.OPERATION.DELETE.ordinal()) {
            deleted = 1;
        }

        // A note sends two positions, fileId/contentId/offset and their "2" counterparts, plus
        // type. An empty or null mark becomes "", and an empty or null note id becomes a single
        // space, so both fields always carry a non-null value.
        FormBody.Builder formBodyBuilder = new FormBody.Builder()
                .add("id", pageMark.getUuid())
                .add("uuid", pageMark.getUuid())
                .add("puid", puid)
                .add("bookId", pageMark.getBookId())
                .add("fileId", String.valueOf(pageMark.getFileId()))
                .add("contentId", String.valueOf(pageMark.getContentId()))
                .add("fileId2", String.valueOf(pageMark.getFileId2()))
                .add("contentId2", String.valueOf(pageMark.getContentId2()))
                .add("offset", String.valueOf(pageMark.getOffset()))
                .add("offset2", String.valueOf(pageMark.getOffset2()))
                .add("type", String.valueOf(pageMark.getType()))
                .add("mark", TextUtils.isEmpty(pageMark.getMark()) ? "" : pageMark.getMark())
                .add("noteCid", TextUtils.isEmpty(pageMark.getNoteId()) ? " " : pageMark.getNoteId())
                .add("deleted", String.valueOf(deleted));
        return formBodyBuilder.build();
    }

}
