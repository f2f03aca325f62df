/*
 * Builds URL strings for server actions. Each public getter picks a path and passes alternating
 * query names and values to buildUrl, which puts the base from getBaseUrl in front and appends the
 * pairs in the given order. Getters that take a Context read the stored user's puid through
 * getPuid on every call, so a URL built before sign-in differs from one built after it. The
 * NameValuePair helpers turn parallel arrays into pairs and, through the private url overload,
 * back into the alternating form. No state is kept besides the system property, which is read
 * afresh on each call.
 */
package com.elnoren.mobile;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.elnoren.mobile.unit.UnitInfo;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.mobile.user.dao.UserInfoStore;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the server URLs. Every URL starts from one host setting: the Java system property
 * {@code elnoren.host} (runs and tests point it at the local server stand-in), else
 * {@link #DEFAULT_HOST}. Typed text (names, keywords, remarks...) is URL-encoded by the method
 * that takes it, unless its callers encode it first; ids, tokens and URLs go as given.
 */
public class ApiUrls {

    /**
     * Read by getBaseUrl and rehost on every call, so setting the property at run time affects the
     * next URL built, not ones already built.
     */
    public static final String HOST_PROPERTY = "elnoren.host";
    /**
     * getBaseUrl falls back to this when the property is unset. rehost has no such fallback and
     * leaves URLs unchanged instead.
     */
    public static final String DEFAULT_HOST = "http://learn.app.example";

    /**
     * The base URL without a trailing slash, read from the host setting on each call.
     */
    public static String getBaseUrl() {
        // The default applies only when the property is absent. An empty value is used as is and
        // yields URLs that start with '/'.
        String host = System.getProperty(HOST_PROPERTY, DEFAULT_HOST);
        return host.endsWith("/") ? host.substring(0, host.length() - 1) : host;
    }

    /**
     * A URL the code names with a literal host: when a run sets the host setting, its scheme and
     * host are swapped for the setting's, so the request reaches the server that run points at;
     * else the URL is returned as given.
     */
    public static String rehost(String url) {
        // No default here: with the property unset, every URL passes through unchanged.
        String host = System.getProperty(HOST_PROPERTY);
        // A null url comes back null. A string without '://', such as a relative path, is returned
        // untouched.
        if (host == null || url == null || !url.contains("://")) {
            return url;
        }
        // start points just past '://'. end is the first '/' after it, where the path begins.
        int start = url.indexOf("://") + 3;
        int end = url.indexOf('/', start);
        String base = host.endsWith("/") ? host.substring(0, host.length() - 1) : host;
        return base + (end < 0 ? "" : url.substring(end));
    }

    /**
     * base + "/" + path, then the name/value pairs as the query string (lists joined by ",").
     */
    public static String buildUrl(String path, Object... pairs) {
        // The path is appended verbatim after a single '/'. Neither base nor path is encoded here.
        StringBuilder sb = new StringBuilder(getBaseUrl()).append('/').append(path);
        // Pairs are read two at a time. An odd-length array drops its last name, and an empty
        // array adds no '?' at all, giving just base + '/' + path.
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            // '?' goes before the first pair and '&' before each later one. Names are appended
            // unencoded.
            sb.append(i == 0 ? '?' : '&').append(pairs[i]).append('=');
            Object value = pairs[i + 1];
            // null becomes an empty value ('name='). Any Iterable is joined with ',' and its
            // elements are not encoded. Anything else goes through String.valueOf, so 7, true and
            // 1.5 print as such. Example: buildUrl("live", "courseId", "c1", "role", 1) gives base
            // + '/live?courseId=c1&role=1'.
            sb.append(value == null ? "" : value instanceof Iterable
                    ? TextUtils.join(",", (Iterable<?>) value) : value);
        }
        return sb.toString();
    }

    /**
     * Private alias of buildUrl used by every getter below, so a change to buildUrl reaches them
     * all.
     */
    private static String url(String path, Object... pairs) {
        return buildUrl(path, pairs);
    }

    /**
     * Keeps the order of the pairs, and repeated names all appear. Values are not encoded here, so
     * callers must encode any typed text before building the pairs.
     */
    private static String url(String path, List<? extends NameValuePair> params) {
        // The array is exactly twice the pair count, so buildUrl never drops a trailing name.
        Object[] pairs = new Object[params.size() * 2];
        for (int i = 0; i < params.size(); i++) {
            pairs[i * 2] = params.get(i).getName();
            pairs[i * 2 + 1] = params.get(i).getValue();
        }
        return buildUrl(path, pairs);
    }

    /**
     * The signed-in user's uid, empty for a guest. Read from the user store that LoginManager
     * writes through, so it needs no LoginManager instance.
     */
    public static String getUid(Context context) {
        // The store is queried on each call, so the uid follows whichever user is stored at that
        // moment.
        UserInfo user = UserInfoStore.getInstance(context).get();
        // Only a missing user maps to ''. A stored user whose getId is null yields null.
        return user == null ? "" : user.getId();
    }

    /**
     * Alias of getUid that returns the same value.
     */
    public static String getCurrentUid(Context context) {
        return getUid(context);
    }

    public static String getUserId(Context context) {
        return getUid(context);
    }

    /** The signed-in user's puid, empty for a guest. */
    public static String getPuid(Context context) {
        // Same lookup as getUid, also repeated on every call.
        UserInfo user = UserInfoStore.getInstance(context).get();
        // buildUrl prints a null puid as an empty value, so a guest and a user without a puid both
        // end up as 'puid='.
        return user == null ? "" : user.getPuid();
    }

    /**
     * Alias of buildParams with the same rules.
     */
    public static ArrayList<NameValuePair> buildNameValuePairs(String[] names, Object[] values) {
        return buildParams(names, values);
    }

    public static ArrayList<NameValuePair> buildParams(String[] names, Object[] values) {
        ArrayList<NameValuePair> params = new ArrayList<>();
        // names and values are parallel arrays. values must be at least as long as names: extra
        // values are ignored, and too few throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < names.length; i++) {
            // null becomes '' and anything else its toString. Example: Integer 3 gives "3".
            params.add(new BasicNameValuePair(names[i],
                    values[i] == null ? "" : values[i].toString()));
        }
        return params;
    }

    /**
     * Each pair in params becomes name=value in list order. Values are not encoded at this point.
     */
    public static String getEditReplyUrl(List<? extends NameValuePair> params) {
        return url("editReply", params);
    }

    /**
     * Same flattening as getEditReplyUrl, under the noticeReply path.
     */
    public static String getNoticeReplyUrl(List<? extends NameValuePair> params) {
        return url("noticeReply", params);
    }

    public static String getUrlPrefix(Context context) {
        return getBaseUrl() + "/";
    }

    public static String getSignInUrl(Context context, int type) {
        // puid comes from the stored user and type prints in decimal. getSignInUrl(String, String)
        // below shares this path.
        return url("signIn", "puid", getPuid(context), "type", type);
    }

    /** The login URL for a stored user of a unit (auto-login). */
    public static String getLoginUrl(UnitInfo unit, UserInfo user, int loginType) {
        // Name and password are percent-encoded, so a space becomes %20 and '@' becomes %40.
        // unit.getId() goes in as given.
        return url("login", "fid", unit.getId(), "uname", Uri.encode(user.getName()), "password",
                Uri.encode(user.getPassword()), "loginType", loginType);
    }

    public static String getCookieDomainUrl() {
        // The base URL itself, with no trailing slash, so it follows the host property like every
        // other URL here.
        return getBaseUrl();
    }
    public static String getActionHistoryUrl(String groupId, int type) {
        // groupId goes as given and type prints in decimal.
        return url("actionHistory", "groupId", groupId, "type", type);
    }

    public static String getAddContactsUrl(String groupPid) {
        return url("addContacts", "groupPid", groupPid);
    }

    public static String getAddPersonUrl(String parentId) {
        return url("addPerson", "parentId", parentId);
    }

    public static String getApproveUrl(Context context, String noticeId, int sourceType,
            int status, String remark) {
        // remark is encoded as free text. noticeId is a String here, but an int in the other
        // notice getters.
        return url("approve", "puid", getPuid(context), "noticeId", noticeId, "sourceType",
                sourceType, "status", status, "remark", Uri.encode(remark));
    }

    public static String getBanUrl(String uid, String state) {
        return url("ban", "uid", uid, "state", state);
    }

    public static String getBindDeptGroupUrl(String deptId, String groupId) {
        return url("bindDeptGroup", "deptId", deptId, "groupId", groupId);
    }

    /** POST puid, type (1 email, 2 phone) and value. */
    public static String getBindPhoneEmailUrl() {
        // No pairs are passed, so the result is base + '/bindPhoneEmail' with no query string.
        return url("bindPhoneEmail");
    }

    public static String getCancelPraiseNoteUrl(Context context, String cid) {
        return url("cancelPraiseNote", "puid", getPuid(context), "cid", cid);
    }

    public static String getCancelPraiseTopicUrl(int infoId, String uid) {
        // infoId prints in decimal. uid is supplied by the caller, not read from the store.
        return url("cancelPraiseTopic", "infoId", infoId, "uid", uid);
    }

    public static String getCancelTopReplyUrl(int replyId, String uid) {
        return url("cancelTopReply", "replyId", replyId, "uid", uid);
    }

    public static String getCataPersonsUrl(Context context, String deptId, String keyword,
            String md5) {
        // keyword is encoded ('a b' becomes 'a%20b'). deptId and md5 go as given.
        return url("cataPersons", "puid", getPuid(context), "deptId", deptId, "keyword", Uri.encode(keyword),
                "md5", md5);
    }

    public static String getChatGroupShareUrl(String groupId, String groupName,
            List<String> listPic) {
        // listPic is an Iterable, so buildUrl joins it: [x, y] gives 'listPic=x,y', and an empty
        // list gives 'listPic='.
        return url("chatGroupShare", "groupId", groupId, "groupName", Uri.encode(groupName), "listPic",
                listPic);
    }

    public static String getCheckFileUrl(String puid, String content, String _token) {
        // content and _token go as given. puid is passed in instead of being read from the store.
        return url("checkFile", "puid", puid, "content", content, "_token", _token);
    }

    public static String getCircleAttentionUrl(String id, String uid, int flag) {
        // flag prints in decimal after id and uid.
        return url("circleAttention", "id", id, "uid", uid, "flag", flag);
    }

    public static String getCircleNoticeUploadUrl(String puid, String tocircles, String uuid) {
        // tocircles goes as given, so any separators the caller put in it stay literal.
        return url("circleNoticeUpload", "puid", puid, "tocircles", tocircles, "uuid", uuid);
    }

    public static String getCircleUnreadUrl(Context context, String circleId) {
        return url("circleUnread", "puid", getPuid(context), "circleId", circleId);
    }

    public static String getClassMissionWebUrl(String clazzId) {
        return url("classMissionWeb", "clazzId", clazzId);
    }

    public static String getClassNoticeListUrl(Context context, String type, String tag,
            int lastNoticeId) {
        // lastNoticeId is an int. type and tag are Strings that are appended unchanged.
        return url("classNoticeList", "puid", getPuid(context), "type", type, "tag", tag,
                "lastNoticeId", lastNoticeId);
    }

    public static String getClassWebPageUrl(String clazzId) {
        return url("classWebPage", "clazzId", clazzId);
    }

    public static String getClassicalCourseStatusUrl(String courseId, String roomId, String puid,
            String liveId, String time) {
        // All five values come from the caller, including puid. time is a String and is not
        // reformatted.
        return url("classicalCourseStatus", "courseId", courseId, "roomId", roomId, "puid", puid,
                "liveId", liveId, "time", time);
    }

    public static String getCloseCircleDynamicUrl(int circleId, String uid, int isClose) {
        // circleId and isClose are ints. uid is the caller's, not the stored user's.
        return url("closeCircleDynamic", "circleId", circleId, "uid", uid, "isClose", isClose);
    }

    public static String getCloseQRCodeUrl(String deptId) {
        return url("closeQRCode", "deptId", deptId);
    }

    public static String getCloseUserDynamicUrl(String uid, String userPuid, String circleId,
            int isClose) {
        // userPuid and uid both come from the caller. isClose prints in decimal.
        return url("closeUserDynamic", "uid", uid, "userPuid", userPuid, "circleId", circleId,
                "isClose", isClose);
    }

    public static String getCloudCopyUrl() {
        // Path only: with no pairs, buildUrl adds no '?'.
        return url("cloudCopy");
    }

    public static String getCloudCreateFolderUrl() {
        return url("cloudCreateFolder");
    }

    public static String getCloudDiskCheckUrl() {
        return url("cloudDiskCheck");
    }

    public static String getCloudDiskTokenUrl() {
        return url("cloudDiskToken");
    }

    public static String getCloudDiskUploadUrl() {
        return url("cloudDiskUpload");
    }

    public static String getCloudDiskUrl() {
        return url("cloudDisk");
    }

    public static String getCloudDiskWebUrl() {
        return url("cloudDiskWeb");
    }

    public static String getCloudFolderListUrl(String parentPath, String token) {
        // parentPath is not encoded, so a '/' inside it appears literally in the query.
        return url("cloudFolderList", "parentPath", parentPath, "token", token);
    }

    public static String getCloudMoveUrl() {
        return url("cloudMove");
    }

    public static String getCloudObjectUrl(String objectid) {
        return url("cloudObject", "objectid", objectid);
    }

    public static String getCloudRenameUrl() {
        return url("cloudRename");
    }

    public static String getCloudTokenUrl(String puid) {
        return url("cloudToken", "puid", puid);
    }

    public static String getCollectionUrl(Context context, int type) {
        // Shares the 'collection' path with getUserCollectionUrl, which sends uid and puid
        // instead.
        return url("collection", "puid", getPuid(context), "type", type);
    }

    public static String getCommonDepartmentsUrl(Context context) {
        return url("commonDepartments", "puid", getPuid(context));
    }

    public static String getContactTopUrl(String puid, String uid, String fid, String touid,
            int top) {
        // top is an int. puid, uid, fid and touid all come from the caller.
        return url("contactTop", "puid", puid, "uid", uid, "fid", fid, "touid", touid, "top", top);
    }

    public static String getCourseApiUrl(String action) {
        // action goes as given and is the only pair.
        return url("courseApi", "action", action);
    }

    public static String getCourseHiddenSettingUrl() {
        return url("courseHiddenSetting");
    }

    public static String getCourseMemberAddUrl() {
        return url("courseMemberAdd");
    }

    public static String getCourseMemberVerifyUrl() {
        return url("courseMemberVerify");
    }

    public static String getCourseNoticeListUrl(Context context, String type, String tag,
            int lastId) {
        // Same path as the longer overload below. This one sends type, tag and lastId only.
        return url("courseNoticeList", "puid", getPuid(context), "type", type, "tag", tag,
                "lastId", lastId);
    }

    public static String getCourseNoticeListUrl(Context context, String keyword, int sourceType,
            String courseTag, String tag, int maxW, String sendType, int pageNum, int pageSize,
            int lastNoticeId) {
        // keyword and courseTag are encoded. tag, sendType and the ints are not.
        return url("courseNoticeList", "puid", getPuid(context), "keyword", Uri.encode(keyword), "sourceType",
                sourceType, "courseTag", Uri.encode(courseTag), "tag", tag, "maxW", maxW, "sendType",
                sendType, "pageNum", pageNum, "pageSize", pageSize, "lastNoticeId", lastNoticeId);
    }

    public static String getCourseQrCodeUrl(String courseId) {
        return url("courseQrCode", "courseId", courseId);
    }

    public static String getCoverChannelsUrl() {
        return url("coverChannels");
    }

    public static String getCreateDeptGroupUrl(String deptId, String name) {
        // name is encoded, so 'R&D' becomes 'R%26D' and its '&' does not start a new pair.
        return url("createDeptGroup", "deptId", deptId, "name", Uri.encode(name));
    }

    public static String getCreateDeptUrl(String name, String parentId) {
        // name is encoded. parentId goes as given.
        return url("createDept", "name", Uri.encode(name), "parentId", parentId);
    }

    public static String getCreateFolderUrl() {
        // The pairless form of createFolder. The overload below adds the stored puid and folder
        // details.
        return url("createFolder");
    }

    public static String getCreateFolderUrl(Context context, String groupId, String folderName,
            int rootFolderId, String courseParams) {
        // folderName and courseParams are encoded, so any '&' or '=' in them stays inside a single
        // value.
        return url("createFolder", "puid", getPuid(context), "groupId", groupId, "folderName",
                Uri.encode(folderName), "rootFolderId", rootFolderId, "courseParams", Uri.encode(courseParams));
    }

    /** POST target of a new topic (or of an edited one, with topicId) in a group. */
    public static String getCreateTopicUrl() {
        return url("createTopic");
    }

    public static String getCreateFriendGroupUrl() {
        return url("createFriendGroup");
    }

    public static String getCreateGroupUrl(String userId, String name, int createWay,
            int isVisible, String folderId, String introduction) {
        // name and introduction are encoded. userId and folderId go as given, and createWay and
        // isVisible print in decimal.
        return url("createGroup", "userId", userId, "name", Uri.encode(name), "createWay", createWay,
                "isVisible", isVisible, "folderId", folderId, "introduction", Uri.encode(introduction));
    }

    public static String getCreatePrivateFolderUrl() {
        return url("createPrivateFolder");
    }

    public static String getCreateUsersGroupUrl() {
        return url("createUsersGroup");
    }

    public static String getDefaultGroupUrl(Context context) {
        // puid is the only pair and comes from the stored user.
        return url("defaultGroup", "puid", getPuid(context));
    }

    public static String getDefaultUnitWebUrl() {
        return url("defaultUnitWeb");
    }

    public static String getDeleteCourseUrl(String courseId, String clazzId, int type, int force) {
        // type and force print in decimal. Both ids are Strings from the caller.
        return url("deleteCourse", "courseId", courseId, "clazzId", clazzId, "type", type,
                "force", force);
    }

    public static String getDeleteDeptUrl(String deptId) {
        return url("deleteDept", "deptId", deptId);
    }

    public static String getDeleteInviteUnitUrl(String dwcode) {
        return url("deleteInviteUnit", "dwcode", dwcode);
    }

    public static String getDeleteNoticeUrl(Context context, int noticeId) {
        // noticeId is an int here, while getApproveUrl takes it as a String.
        return url("deleteNotice", "puid", getPuid(context), "noticeId", noticeId);
    }

    public static String getDeleteReplyUrl(int noticeId, int replyId, String uid) {
        // Three pairs: the notice, the reply and the acting uid.
        return url("deleteReply", "noticeId", noticeId, "replyId", replyId, "uid", uid);
    }

    public static String getDeleteTeacherUrl(String courseId, String teacherId) {
        return url("deleteTeacher", "courseId", courseId, "teacherId", teacherId);
    }

    public static String getDeleteTopicUrl(String uid, int circleId, int id) {
        // circleId and id are ints. uid comes first in the query.
        return url("deleteTopic", "uid", uid, "circleId", circleId, "id", id);
    }

    public static String getDepartmentsUrl(Context context) {
        return url("departments", "puid", getPuid(context));
    }

    public static String getDeptConfigUrl(String deptId) {
        return url("deptConfig", "deptId", deptId);
    }

    public static String getDeptMembersUrl(Context context, String deptId, String keyword) {
        // keyword is encoded. deptId goes as given.
        return url("deptMembers", "puid", getPuid(context), "deptId", deptId, "keyword", Uri.encode(keyword));
    }

    public static String getDeptPersonsByFidUrl(Context context, String deptId, String keyword,
            String lastId, String fid) {
        // keyword and lastId are appended unchanged in this method. fid comes last.
        return url("deptPersonsByFid", "puid", getPuid(context), "deptId", deptId, "keyword",
                keyword, "lastId", lastId, "fid", fid);
    }

    public static String getDeptPersonsUrl(Context context, String deptId, String keyword,
            String lastId) {
        // Same pairs as getDeptPersonsByFidUrl but without fid. keyword is appended unchanged here
        // too.
        return url("deptPersons", "puid", getPuid(context), "deptId", deptId, "keyword", keyword,
                "lastId", lastId);
    }

    public static String getDetailUrl(String puid, String ownerPuid, String objectId,
            String resId, String token) {
        // puid is the caller's. ownerPuid, objectId, resId and token go as given.
        return url("detail", "puid", puid, "ownerPuid", ownerPuid, "objectId", objectId, "resId",
                resId, "token", token);
    }

    public static String getDismissGroupUrl(String puid, String groupId) {
        return url("dismissGroup", "puid", puid, "groupId", groupId);
    }

    public static String getDownloadUrl(String objectId) {
        // objectId is the only pair.
        return url("download", "objectId", objectId);
    }

    public static String getEditCourseUrl() {
        return url("editCourse");
    }

    public static String getFanYaToolUrl(Context context, int type) {
        // type prints in decimal after the stored puid.
        return url("fanYaTool", "puid", getPuid(context), "type", type);
    }

    public static String getFileQueryUrl(String puid, String objectid, String token) {
        // puid, objectid and token all come from the caller.
        return url("fileQuery", "puid", puid, "objectid", objectid, "token", token);
    }

    public static String getFilteredNoticeSearchUrl(Context context, String keyword,
            int sourceType, String sourceKey, String tag, int maxW, String sendType, int page,
            int size, int lastId, String searchFilter, String noticeType, int filterFlag) {
        // keyword and sourceKey are encoded. searchFilter and noticeType go as given, and the
        // pairs follow the parameter order.
        return url("filteredNoticeSearch", "puid", getPuid(context), "keyword", Uri.encode(keyword),
                "sourceType", sourceType, "sourceKey", Uri.encode(sourceKey), "tag", tag, "maxW", maxW,
                "sendType", sendType, "page", page, "size", size, "lastId", lastId,
                "searchFilter", searchFilter, "noticeType", noticeType, "filterFlag", filterFlag);
    }

    public static String getFollowListUrl(int followerFlag, int type, String puid, String uid,
            int page, int pageSize) {
        // followerFlag, type, page and pageSize are ints. puid and uid come from the caller.
        return url("followList", "followerFlag", followerFlag, "type", type, "puid", puid, "uid",
                uid, "page", page, "pageSize", pageSize);
    }

    public static String getFollowStateUrl(String uid, String puid) {
        // uid comes before puid in the query.
        return url("followState", "uid", uid, "puid", puid);
    }

    public static String getFreezeUserUrl() {
        return url("freezeUser");
    }

    public static String getFriendMarkUrl() {
        return url("friendMark");
    }

    public static String getFriendGroupDynamicUrl(Context context, String groupId, int pageSize,
            String friendGroupId, int imgWidth, String lastUpdateTime, String lastIndexId) {
        // friendGroupId is encoded but groupId is not. lastUpdateTime and lastIndexId go as given.
        return url("friendGroupDynamic", "puid", getPuid(context), "groupId", groupId, "pageSize",
                pageSize, "friendGroupId", Uri.encode(friendGroupId), "imgWidth", imgWidth, "lastUpdateTime",
                lastUpdateTime, "lastIndexId", lastIndexId);
    }

    public static String getGroupActionUrl(int mode, String courseId, String puid, long groupId) {
        // groupId is a long and prints without a suffix: 123L gives '123'.
        return url("groupAction", "mode", mode, "courseId", courseId, "puid", puid, "groupId",
                groupId);
    }

    /** The avatars go as a JSON array (URL-encoded). */
    public static String getGroupInviteCodeUrl(String groupId, String creatorId,
            List<String> avatarUrls, int qrType) throws JSONException {
        // new JSONArray(list).toString() gives text like ["a","b"]. Uri.encode then
        // percent-encodes the brackets, quotes and commas, so the array travels as one value.
        return url("groupInviteCode", "groupId", groupId, "creatorId", creatorId, "avatarUrls",
                Uri.encode(new JSONArray(avatarUrls).toString()), "qrType", qrType);
    }

    public static String getGroupInviteMembersUrl(String groupId) {
        return url("groupInviteMembers", "groupId", groupId);
    }

    public static String getGroupsDynamicUrl(Context context, int pageSize, String friendGroupId,
            int imgWidth, String lastUpdateTime, String lastIndexId) {
        // Same pairs as getFriendGroupDynamicUrl without groupId. friendGroupId is encoded.
        return url("groupsDynamic", "puid", getPuid(context), "pageSize", pageSize,
                "friendGroupId", Uri.encode(friendGroupId), "imgWidth", imgWidth, "lastUpdateTime",
                lastUpdateTime, "lastIndexId", lastIndexId);
    }

    public static String getHomeUrl() {
        return url("home");
    }

    public static String getHomepageNoticeUrl(Context context, int type) {
        // type prints in decimal after the stored puid.
        return url("homepageNotice", "puid", getPuid(context), "type", type);
    }

    public static String getImageMoveUrl() {
        return url("imageMove");
    }

    public static String getImageRotateUrl() {
        return url("imageRotate");
    }

    public static String getImageUploadUrl() {
        return url("imageUpload");
    }

    public static String getImageUploadUrl(Context context) {
        // Overload of the pairless getImageUploadUrl. This one adds the stored puid.
        return url("imageUpload", "puid", getPuid(context));
    }

    public static String getImageZoomUrl() {
        return url("imageZoom");
    }

    public static String getInviteUnitListUrl(String uid) {
        return url("inviteUnitList", "uid", uid);
    }

    public static String getInviteUnitUrl(String uid) {
        return url("inviteUnit", "uid", uid);
    }

    public static String getInviteUrl(String uid, String phone, String email) {
        // phone and email are encoded: 'a+b@c' becomes 'a%2Bb%40c'. uid goes as given.
        return url("invite", "uid", uid, "phone", Uri.encode(phone), "email", Uri.encode(email));
    }

    public static String getJoinGroupUrl(String uid, String groupId) {
        // uid and groupId come from the caller.
        return url("joinGroup", "uid", uid, "groupId", groupId);
    }

    public static String getLiveChatUrl(String streamName, String puid, String vdoid) {
        // streamName, puid and vdoid go as given.
        return url("liveChat", "streamName", streamName, "puid", puid, "vdoid", vdoid);
    }

    public static String getLiveIdUrl(String streamName, String vdoid) {
        return url("liveId", "streamName", streamName, "vdoid", vdoid);
    }

    public static String getLiveInfoUrl(String streamName, String vdoid) {
        // Same pairs as getLiveIdUrl under the liveInfo path.
        return url("liveInfo", "streamName", streamName, "vdoid", vdoid);
    }

    public static String getLiveStatusUrl() {
        // Path only, with no query string.
        return url("liveStatus");
    }

    public static String getLiveUrl(Context context, int type) {
        // Overload using the stored puid and a type. The one below takes course and class ids
        // instead.
        return url("live", "puid", getPuid(context), "type", type);
    }

    public static String getLiveUrl(String courseId, String clazzId, String puid, int role) {
        // All pairs come from the caller. role prints in decimal.
        return url("live", "courseId", courseId, "clazzId", clazzId, "puid", puid, "role", role);
    }

    public static String getLiveWebUrl(Context context, int type) {
        return url("liveWeb", "puid", getPuid(context), "type", type);
    }

    public static String getLoginUrl(String uname, String password, int loginType) {
        // Both credentials are encoded, so a '&' or '#' in the password stays inside its value.
        return url("login", "uname", Uri.encode(uname), "password", Uri.encode(password), "loginType", loginType);
    }

    public static String getMicroCourseListUrl(Context context, String url, int pageSize,
            String page) {
        // The String parameter named url does not hide the private url(...) method, since Java
        // looks up method names apart from variables. Its value is encoded as the 'url' pair.
        return url("microCourseList", "puid", getPuid(context), "url", Uri.encode(url), "pageSize", pageSize,
                "page", page);
    }

    public static String getMirrorUrl() {
        return url("mirror");
    }

    public static String getMyNotesDynamicUrl(Context context, int pageSize, String friendGroupId,
            int imgWidth, String lastUpdateTime, String lastIndexId) {
        // Same pairs as getGroupsDynamicUrl under the myNotesDynamic path.
        return url("myNotesDynamic", "puid", getPuid(context), "pageSize", pageSize,
                "friendGroupId", Uri.encode(friendGroupId), "imgWidth", imgWidth, "lastUpdateTime",
                lastUpdateTime, "lastIndexId", lastIndexId);
    }

    public static String getMyPurseUrl() {
        return url("myPurse");
    }

    public static String getNewestDynamicUrl(Context context, String types, String lastIndexId,
            String pageSize, String lastUpdateTime, String sort, int page, int imgWidth) {
        // pageSize is a String here, while page and imgWidth are ints. types and sort go as given.
        return url("newestDynamic", "puid", getPuid(context), "types", types, "lastIndexId",
                lastIndexId, "pageSize", pageSize, "lastUpdateTime", lastUpdateTime, "sort", sort,
                "page", page, "imgWidth", imgWidth);
    }

    public static String getNoteBookListUrl(Context context) {
        // The short overload sends only the stored puid. The one below adds paging values as
        // Strings.
        return url("noteBookList", "puid", getPuid(context));
    }

    public static String getNoteBookListUrl(Context context, String lastUpdateTime, String page,
            String pageSize) {
        return url("noteBookList", "puid", getPuid(context), "lastUpdateTime", lastUpdateTime,
                "page", page, "pageSize", pageSize);
    }

    public static String getNoteBookSaveUrl(Context context, String cid, String name, String pcid,
            int openedState, int top, double sort, boolean editStatus, String friendsGroupIds,
            String circleGroupIds, int version, String introduce, String usersGroupId,
            String deptIds) {
        // sort is a double printed by String.valueOf (2.0 gives '2.0', 0.5 gives '0.5'), and
        // editStatus prints 'true' or 'false'. name and introduce are encoded, but the id lists
        // are not.
        return url("noteBookSave", "puid", getPuid(context), "cid", cid, "name", Uri.encode(name), "pcid",
                pcid, "openedState", openedState, "top", top, "sort", sort, "editStatus",
                editStatus, "friendsGroupIds", friendsGroupIds, "circleGroupIds", circleGroupIds,
                "version", version, "introduce", Uri.encode(introduce), "usersGroupId", usersGroupId,
                "deptIds", deptIds);
    }

    public static String getNoteBookUrl(Context context, String type) {
        // type is a String here and is appended unchanged.
        return url("noteBook", "puid", getPuid(context), "type", type);
    }

    public static String getNoteCommitUrl() {
        return url("noteCommit");
    }

    public static String getNoteDetailUrl(Context context, String cid, int page, int pageSize) {
        // page and pageSize are ints. cid goes as given.
        return url("noteDetail", "puid", getPuid(context), "cid", cid, "page", page, "pageSize",
                pageSize);
    }

    public static String getNoteImageUploadUrl() {
        return url("noteImageUpload");
    }

    public static String getNoteInfoUrl(Context context, String cid, int page, int pageSize) {
        // Same pairs as getNoteDetailUrl under the noteInfo path.
        return url("noteInfo", "puid", getPuid(context), "cid", cid, "page", page, "pageSize",
                pageSize);
    }

    public static String getNoteListUrl(Context context, String lastUpdateTime, String page,
            String pageSize) {
        // Paging values are Strings in this overload. The one below takes ints plus cid and maxW.
        return url("noteList", "puid", getPuid(context), "lastUpdateTime", lastUpdateTime, "page",
                page, "pageSize", pageSize);
    }

    public static String getNoteListUrl(Context context, String lastUpdateTime, String cid,
            int page, int pageSize, int maxW) {
        // Shares the noteList path with the String-paged overload above.
        return url("noteList", "puid", getPuid(context), "lastUpdateTime", lastUpdateTime, "cid",
                cid, "page", page, "pageSize", pageSize, "maxW", maxW);
    }

    public static String getNoteVersionsUrl(Context context, String lastUpdateTime, String page,
            String pageSize) {
        // Same pairs as the String-paged getNoteListUrl under the noteVersions path.
        return url("noteVersions", "puid", getPuid(context), "lastUpdateTime", lastUpdateTime,
                "page", page, "pageSize", pageSize);
    }

    public static String getNotesByPuidsUrl(Context context, String puids, int pageSize,
            int imgWidth) {
        // puids goes as given, so a comma-separated list keeps its commas.
        return url("notesByPuids", "puid", getPuid(context), "puids", puids, "pageSize", pageSize,
                "imgWidth", imgWidth);
    }

    public static String getNoticeDataUrl() {
        return url("noticeData");
    }

    public static String getNoticeDetailUrl(Context context, int noticeId, int imageWidth) {
        // Without noticeStrId. The overload below inserts it between noticeId and imageWidth.
        return url("noticeDetail", "puid", getPuid(context), "noticeId", noticeId, "imageWidth",
                imageWidth);
    }

    public static String getNoticeDetailUrl(Context context, int noticeId, String noticeStrId,
            int imageWidth) {
        // noticeId is an int and noticeStrId a String. Both are sent.
        return url("noticeDetail", "puid", getPuid(context), "noticeId", noticeId, "noticeStrId",
                noticeStrId, "imageWidth", imageWidth);
    }

    public static String getNoticeListUrl(Context context, String keyword, int sourceType,
            String courseTag, String tag, int maxW, String sourceKey, int pageNum, int pageSize,
            int lastNoticeId, String sendType, String noticeType, int listFlag) {
        // keyword, courseTag and sourceKey are encoded. sendType and noticeType go as given.
        return url("noticeList", "puid", getPuid(context), "keyword", Uri.encode(keyword), "sourceType",
                sourceType, "courseTag", Uri.encode(courseTag), "tag", tag, "maxW", maxW, "sourceKey",
                Uri.encode(sourceKey), "pageNum", pageNum, "pageSize", pageSize, "lastNoticeId", lastNoticeId,
                "sendType", sendType, "noticeType", noticeType, "listFlag", listFlag);
    }

    public static String getNoticePersonnelUrl(String puid, int noticeId) {
        // puid comes from the caller, and noticeId prints in decimal.
        return url("noticePersonnel", "puid", puid, "noticeId", noticeId);
    }

    public static String getNoticePraiseUsersUrl(Context context, String noticeId, int totalPages,
            int pageSize, int pageFlag) {
        // noticeId is a String here. totalPages, pageSize and pageFlag are ints.
        return url("noticePraiseUsers", "puid", getPuid(context), "noticeId", noticeId,
                "totalPages", totalPages, "pageSize", pageSize, "pageFlag", pageFlag);
    }

    public static String getNoticeReadUrl(Context context, int noticeId) {
        return url("noticeRead", "puid", getPuid(context), "noticeId", noticeId);
    }

    public static String getNoticeReplyListUrl(int noticeId, String puid, int page, int pageSize,
            int orders, int maxW) {
        // orders and maxW are ints. puid is the caller's.
        return url("noticeReplyList", "noticeId", noticeId, "puid", puid, "page", page,
                "pageSize", pageSize, "orders", orders, "maxW", maxW);
    }

    public static String getNoticeSearchUrl(Context context, String keyword, int sourceType,
            String sourceKey, String tag, int maxW, String sendType, int page, int size,
            int lastId) {
        // keyword and sourceKey are encoded. This is the same set as getFilteredNoticeSearchUrl
        // minus its last three pairs.
        return url("noticeSearch", "puid", getPuid(context), "keyword", Uri.encode(keyword), "sourceType",
                sourceType, "sourceKey", Uri.encode(sourceKey), "tag", tag, "maxW", maxW, "sendType",
                sendType, "page", page, "size", size, "lastId", lastId);
    }

    public static String getNoticeSendAuthUrl(Context context, String roleId, String noticeId) {
        // roleId and noticeId are Strings that go as given.
        return url("noticeSendAuth", "puid", getPuid(context), "roleId", roleId, "noticeId",
                noticeId);
    }

    public static String getNoticeUploadUrl(String puid, String uuid) {
        // Both pairs come from the caller.
        return url("noticeUpload", "puid", puid, "uuid", uuid);
    }

    /** The receivers of a notice who read it (read 1) or not (read 0), filtered by keyword. */
    public static String getNoticeReadersUrl(Context context, int noticeId, int read, String keyword) {
        // read prints as given. keyword is encoded, so an empty keyword gives 'keyword='.
        return url("noticeReaders", "puid", getPuid(context), "noticeId", noticeId, "read", read,
                "keyword", Uri.encode(keyword));
    }

    /** Reminds the receivers who have not read the notice yet. */
    public static String getNoticeRemindUrl(Context context, int noticeId) {
        // noticeId prints in decimal after the stored puid.
        return url("noticeRemind", "puid", getPuid(context), "noticeId", noticeId);
    }

    /** The people who read a topic. */
    public static String getTopicReadersUrl(Context context, String topicId) {
        // topicId is a String and goes as given.
        return url("topicReaders", "puid", getPuid(context), "topicId", topicId);
    }

    /** The people who read a note. */
    public static String getNoteReadersUrl(Context context, String noteId) {
        // noteId goes as given after the stored puid.
        return url("noteReaders", "puid", getPuid(context), "noteId", noteId);
    }

    /** The unread count of a message category (3: notices). */
    public static String getUnreadCountUrl(Context context, int type) {
        // type prints in decimal.
        return url("unreadCount", "puid", getPuid(context), "type", type);
    }

    public static String getNoticeUrl(Context context, int requestCode, int noticeType) {
        // requestCode and noticeType are ints.
        return url("notice", "puid", getPuid(context), "requestCode", requestCode, "noticeType",
                noticeType);
    }

    public static String getObjectUrl(String puid, String objectId, String token) {
        // puid, objectId and token all come from the caller.
        return url("object", "puid", puid, "objectId", objectId, "token", token);
    }

    public static String getOpenQRCodeUrl(String deptId) {
        return url("openQRCode", "deptId", deptId);
    }

    public static String getPageEventUrl(int event, String puid, String represent,
            String timestamp, String e) {
        // represent and timestamp are encoded; android.net.Uri is the same class as the imported
        // Uri. e goes as given.
        return url("pageEvent", "event", event, "puid", puid, "represent", android.net.Uri.encode(represent),
                "timestamp", android.net.Uri.encode(timestamp), "e", e);
    }

    public static String getParentPathUrl(String token, String parentPath) {
        // token comes before parentPath, and neither is encoded.
        return url("parentPath", "token", token, "parentPath", parentPath);
    }

    public static String getPassportLoginUrl() {
        return url("passportLogin");
    }

    public static String getPersonalCreateFolderUrl() {
        return url("personalCreateFolder");
    }

    public static String getPersonalPcUploadUrl(String resId) {
        // resId is the only pair.
        return url("personalPcUpload", "resId", resId);
    }

    public static String getPersonalRenameUrl() {
        return url("personalRename");
    }

    public static String getPersonalSearchUrl(String puid, String text, int pageSize,
            String token, int pageNumber) {
        // text is encoded. puid and token go as given.
        return url("personalSearch", "puid", puid, "text", Uri.encode(text), "pageSize", pageSize, "token",
                token, "pageNumber", pageNumber);
    }

    public static String getPickGroupsDynamicUrl(Context context, int pageSize,
            String friendGroupId, int imgWidth, String lastUpdateTime, String lastIndexId) {
        // Same pairs as getGroupsDynamicUrl under pickGroupsDynamic.
        return url("pickGroupsDynamic", "puid", getPuid(context), "pageSize", pageSize,
                "friendGroupId", Uri.encode(friendGroupId), "imgWidth", imgWidth, "lastUpdateTime",
                lastUpdateTime, "lastIndexId", lastIndexId);
    }

    public static String getPickNotesDynamicUrl(Context context, int pageSize,
            String friendGroupId, int imgWidth, String lastUpdateTime, String lastIndexId) {
        // Same pairs again under pickNotesDynamic.
        return url("pickNotesDynamic", "puid", getPuid(context), "pageSize", pageSize,
                "friendGroupId", Uri.encode(friendGroupId), "imgWidth", imgWidth, "lastUpdateTime",
                lastUpdateTime, "lastIndexId", lastIndexId);
    }

    public static String getPptPageUrl(String objectid, String toenc, int pageIndex) {
        // pageIndex prints in decimal. toenc goes as given.
        return url("pptPage", "objectid", objectid, "toenc", toenc, "pageIndex", pageIndex);
    }

    public static String getPptSelectUrl() {
        return url("pptSelect");
    }

    public static String getPptUploadUrl() {
        return url("pptUpload");
    }

    public static String getPraiseNoteUrl(Context context, String cid) {
        // cid goes as given after the stored puid.
        return url("praiseNote", "puid", getPuid(context), "cid", cid);
    }

    public static String getPraiseTopicUrl(int infoId, String uid) {
        return url("praiseTopic", "infoId", infoId, "uid", uid);
    }

    public static String getPraiseUrl(Context context, String cid) {
        return url("praise", "puid", getPuid(context), "cid", cid);
    }

    public static String getPraiseUrl(Context context, int type, String id, int praise) {
        // Overload of the cid form under the same path. It sends type, id and praise instead.
        return url("praise", "puid", getPuid(context), "type", type, "id", id, "praise", praise);
    }

    public static String getPreviewInfoUrl() {
        return url("previewInfo");
    }

    public static String getPushUrl(String url, int duration) {
        // As in getMicroCourseListUrl, the url parameter leaves the url(...) call intact. Here its
        // value is appended without encoding.
        return url("push", "url", url, "duration", duration);
    }

    public static String getQaUrl(Context context, int type) {
        return url("qa", "puid", getPuid(context), "type", type);
    }

    /**
     * personId and groupId come from the caller.
     */
    public static String getQuitGroupUrl(String personId, String groupId) {
        return url("quitGroup", "personId", personId, "groupId", groupId);
    }

    public static String getReadTimeUrl() {
        return url("readTime");
    }

    public static String getRealNameCertifyUrl() {
        return url("realNameCertify");
    }

    public static String getRealNameVerifyUrl(Context context, int type) {
        // type prints in decimal after the stored puid.
        return url("realNameVerify", "puid", getPuid(context), "type", type);
    }

    public static String getRecallNoticeUrl(Context context, int noticeId) {
        return url("recallNotice", "puid", getPuid(context), "noticeId", noticeId);
    }

    public static String getReceivedNoticeListUrl(Context context, int lastNoticeId,
            String keyword, String noticeType, int listFlag) {
        // keyword is encoded. noticeType goes as given, and lastNoticeId and listFlag are ints.
        return url("receivedNoticeList", "puid", getPuid(context), "lastNoticeId", lastNoticeId,
                "keyword", Uri.encode(keyword), "noticeType", noticeType, "listFlag", listFlag);
    }

    public static String getRecentTopicUrl(String puid, String lastId, String bbsid,
            String clazzId) {
        // All four values come from the caller.
        return url("recentTopic", "puid", puid, "lastId", lastId, "bbsid", bbsid, "clazzId",
                clazzId);
    }

    public static String getRecommendUrl(String friendGroupId, int pageSize, int page,
            String lastId, int imgWidth, String types, String lastUpdateTime, String keyword,
            String sort) {
        // No puid here. friendGroupId and keyword are encoded, and the rest go as given.
        return url("recommend", "friendGroupId", Uri.encode(friendGroupId), "pageSize", pageSize, "page",
                page, "lastId", lastId, "imgWidth", imgWidth, "types", types, "lastUpdateTime",
                lastUpdateTime, "keyword", Uri.encode(keyword), "sort", sort);
    }

    public static String getRedPacketAttachUrl() {
        return url("redPacketAttach");
    }

    /** Creates a red packet; the server answers with its id only once it is paid. */
    public static String getRedPacketSendUrl() {
        return url("redPacketSend");
    }

    public static String getRedPaperListUrl(String uid, int type, String streamName, int page,
            int status) {
        // type, page and status are ints. streamName goes as given.
        return url("redPaperList", "uid", uid, "type", type, "streamName", streamName, "page",
                page, "status", status);
    }

    public static String getRedpacketAttachUrl() {
        // Differs from getRedPacketAttachUrl only by the case of its path, so the two build
        // different URLs.
        return url("redpacketAttach");
    }

    public static String getRemoveMembersUrl(String deptId) {
        return url("removeMembers", "deptId", deptId);
    }

    public static String getRenameDeptUrl(String name, String departmentId) {
        // name is encoded. departmentId goes as given.
        return url("renameDept", "name", Uri.encode(name), "departmentId", departmentId);
    }

    public static String getRenameFolderUrl() {
        return url("renameFolder");
    }

    public static String getRenameFolderUrl(Context context, String topicFolderId,
            String folderName, String groupId) {
        // folderName is encoded. topicFolderId and groupId are not.
        return url("renameFolder", "puid", getPuid(context), "topicFolderId", topicFolderId,
                "folderName", Uri.encode(folderName), "groupId", groupId);
    }

    public static String getRenameFriendGroupUrl(Context context, String friendGroupId,
            String name) {
        // name is encoded after the stored puid and friendGroupId.
        return url("renameFriendGroup", "puid", getPuid(context), "friendGroupId", friendGroupId,
                "name", Uri.encode(name));
    }

    public static String getRenameResFolderUrl() {
        return url("renameResFolder");
    }

    public static String getReportUrl() {
        return url("report");
    }

    public static String getReplayInfoUrl(String streamName) {
        // streamName is the only pair.
        return url("replayInfo", "streamName", streamName);
    }

    public static String getReplyPositionUrl(String puid, String id, int replyId) {
        // replyId prints in decimal.
        return url("replyPosition", "puid", puid, "id", id, "replyId", replyId);
    }

    public static String getResolutionUrl(Context context, int type) {
        // type prints in decimal after the stored puid.
        return url("resolution", "puid", getPuid(context), "type", type);
    }

    public static String getResourceLibraryUrl() {
        return url("resourceLibrary");
    }

    public static String getResourceSelectUrl() {
        return url("resourceSelect");
    }

    public static String getResourceUrl(String puid, String resid, String token) {
        // puid, resid and token all come from the caller.
        return url("resource", "puid", puid, "resid", resid, "token", token);
    }

    public static String getRewardUrl() {
        return url("reward");
    }

    public static String getSaveShareUrl() {
        return url("saveShare");
    }

    public static String getSaveToCloudUrl() {
        return url("saveToCloud");
    }

    public static String getScreenCastUrl() {
        return url("screenCast");
    }

    public static String getScreenCommandUrl() {
        return url("screenCommand");
    }

    public static String getSearchPersonsUrl(String searchKeyword, int page, int pageSize) {
        // searchKeyword is encoded. page and pageSize are ints.
        return url("searchPersons", "searchKeyword", Uri.encode(searchKeyword), "page", page, "pageSize",
                pageSize);
    }

    /** Asks the server to text a login code to phone. */
    public static String getSendLoginCodeUrl(String phone) {
        // phone is encoded, so a leading '+' becomes %2B instead of being read as a space.
        return url("sendLoginCode", "phone", Uri.encode(phone));
    }

    public static String getSentNoticeListUrl(Context context, int lastId, String searchText,
            String noticeType, int filterFlag) {
        // searchText is encoded. noticeType goes as given.
        return url("sentNoticeList", "puid", getPuid(context), "lastId", lastId, "searchText",
                Uri.encode(searchText), "noticeType", noticeType, "filterFlag", filterFlag);
    }

    public static String getShareFileListUrl(String puid, String shareid, String resid,
            int pageSize, String token, int pageNumber) {
        // shareid, resid and token go as given. pageSize and pageNumber are ints.
        return url("shareFileList", "puid", puid, "shareid", shareid, "resid", resid, "pageSize",
                pageSize, "token", token, "pageNumber", pageNumber);
    }

    public static String getShareUrl(String puid, String resids, String shareType,
            String validTime, String shareArea, String token) {
        // resids, validTime and shareArea are appended unchanged.
        return url("share", "puid", puid, "resids", resids, "shareType", shareType, "validTime",
                validTime, "shareArea", shareArea, "token", token);
    }

    public static String getShieldUrl(String uid, String toUid, String puid, int state) {
        // state prints in decimal after the three ids.
        return url("shield", "uid", uid, "toUid", toUid, "puid", puid, "state", state);
    }

    public static String getSignInUrl(String url, String puid) {
        // Same path as getSignInUrl(Context, int) but with url and puid pairs. url is not encoded.
        return url("signIn", "url", url, "puid", puid);
    }

    public static String getSignUpUrl() {
        return url("signUp");
    }

    public static String getSlideUrl(String resId, String slide, int type) {
        // type prints in decimal. slide goes as given.
        return url("slide", "resId", resId, "slide", slide, "type", type);
    }

    public static String getSmallFileUploadUrl() {
        return url("smallFileUpload");
    }

    public static String getStopNoticeUrl(Context context, int noticeId) {
        return url("stopNotice", "puid", getPuid(context), "noticeId", noticeId);
    }

    public static String getStudyControlUrl() {
        return url("studyControl");
    }

    public static String getSubDeptsUrl(Context context, String deptId, int level) {
        // level prints in decimal.
        return url("subDepts", "puid", getPuid(context), "deptId", deptId, "level", level);
    }

    public static String getSubjectRedirectUrl(String uid, String aid, String cataId) {
        // uid, aid and cataId come from the caller.
        return url("subjectRedirect", "uid", uid, "aid", aid, "cataId", cataId);
    }

    public static String getTokenUrl() {
        return url("token");
    }

    public static String getTopNoticeUrl(Context context, int noticeId) {
        // noticeId prints in decimal after the stored puid.
        return url("topNotice", "puid", getPuid(context), "noticeId", noticeId);
    }

    public static String getTopReplyUrl(int replyId, String uid) {
        return url("topReply", "replyId", replyId, "uid", uid);
    }

    public static String getTopSignUrl(String puid, String uid, String fid, String touid,
            int topsign) {
        // topsign is an int. The four ids come from the caller.
        return url("topSign", "puid", puid, "uid", uid, "fid", fid, "touid", touid, "topsign",
                topsign);
    }

    public static String getTopicInfoUrl(Context context, String topicId, int maxW) {
        // maxW prints in decimal.
        return url("topicInfo", "puid", getPuid(context), "topicId", topicId, "maxW", maxW);
    }

    public static String getUnitCataPersonsUrl(Context context, String deptId, String keyword,
            String md5, String fid) {
        // keyword is encoded. md5 and fid go as given.
        return url("unitCataPersons", "puid", getPuid(context), "deptId", deptId, "keyword",
                Uri.encode(keyword), "md5", md5, "fid", fid);
    }

    public static String getUnitDepartmentsUrl(Context context, String fid) {
        return url("unitDepartments", "puid", getPuid(context), "fid", fid);
    }

    public static String getUnitPcUploadUrl(String resId) {
        return url("unitPcUpload", "resId", resId);
    }

    public static String getUnitSearchUrl(String puid, String text, int pageSize, String token,
            int pageNumber) {
        // text is encoded, as in getPersonalSearchUrl.
        return url("unitSearch", "puid", puid, "text", Uri.encode(text), "pageSize", pageSize, "token", token,
                "pageNumber", pageNumber);
    }

    public static String getUnitsUrl() {
        return url("units");
    }

    public static String getUnpraiseUrl(Context context, String cid) {
        return url("unpraise", "puid", getPuid(context), "cid", cid);
    }

    public static String getUntopNoticeUrl(Context context, int infoId) {
        // The pair is named infoId here, while the other notice actions name it noticeId.
        return url("untopNotice", "puid", getPuid(context), "infoId", infoId);
    }

    public static String getUpdateCourseInfoUrl() {
        return url("updateCourseInfo");
    }

    public static String getUpdateInviteCodeUrl(String groupId, String inviteCode, long validTime) {
        // validTime is a long and prints in decimal.
        return url("updateInviteCode", "groupId", groupId, "inviteCode", inviteCode, "validTime",
                validTime);
    }

    public static String getUpdateNoteBookUrl(Context context, String cid, String name,
            String pcid, int openedState, int top, double sort, boolean editStatus,
            String friendsGroupIds, String circleGroupIds, int version, String introduce,
            String usersGroupId, String deptIds) {
        // Same pairs and encoding as getNoteBookSaveUrl under the updateNoteBook path.
        return url("updateNoteBook", "puid", getPuid(context), "cid", cid, "name", Uri.encode(name), "pcid",
                pcid, "openedState", openedState, "top", top, "sort", sort, "editStatus",
                editStatus, "friendsGroupIds", friendsGroupIds, "circleGroupIds", circleGroupIds,
                "version", version, "introduce", Uri.encode(introduce), "usersGroupId", usersGroupId,
                "deptIds", deptIds);
    }

    public static String getUpdateNoticeUrl(Context context) {
        return url("updateNotice", "puid", getPuid(context));
    }

    public static String getUploadTokenUrl() {
        return url("uploadToken");
    }

    public static String getUploadUrl() {
        return url("upload");
    }

    public static String getUserCollectionUrl(String uid, String puid) {
        // Shares the 'collection' path with getCollectionUrl. Both uid and puid come from the
        // caller.
        return url("collection", "uid", uid, "puid", puid);
    }

    public static String getUserFolderUrl(String puid) {
        return url("userFolder", "puid", puid);
    }

    public static String getUserProfileUrl(String touid, String puid, String topuid) {
        // touid, puid and topuid go as given.
        return url("userProfile", "touid", touid, "puid", puid, "topuid", topuid);
    }

    public static String getUsersGroupMembersUrl(Context context, String usersGroupId, int page,
            int pageSize) {
        // page and pageSize are ints after the stored puid.
        return url("usersGroupMembers", "puid", getPuid(context), "usersGroupId", usersGroupId,
                "page", page, "pageSize", pageSize);
    }

    public static String getVideoConvertStatusUrl(String objectId2) {
        // objectId2 is both the parameter name and the query name.
        return url("videoConvertStatus", "objectId2", objectId2);
    }

    public static String getVideoPlayUrl(String puid, String resid, String token) {
        return url("videoPlay", "puid", puid, "resid", resid, "token", token);
    }

    public static String getVoiceToTextUrl(Context context, String userId, String sessionKey,
            int sampleRate, String audioFormat) {
        // puid is the stored user's while userId is the caller's. sampleRate prints in decimal.
        return url("voiceToText", "puid", getPuid(context), "userId", userId, "sessionKey",
                sessionKey, "sampleRate", sampleRate, "audioFormat", audioFormat);
    }

    public static String getVoteUrl(Context context, int type) {
        // type prints in decimal after the stored puid.
        return url("vote", "puid", getPuid(context), "type", type);
    }

    public static String getWebAppUrl() {
        return url("webApp");
    }

    public static String getWebAppUrl(Context context, int type) {
        // Overload of the pairless getWebAppUrl. It adds the stored puid and a type.
        return url("webApp", "puid", getPuid(context), "type", type);
    }

    public static String getWebFileSelectUrl() {
        return url("webFileSelect");
    }

    public static String getYunPanUrl() {
        // Path only, with no query string.
        return url("yunPan");
    }
}
