/*
 * Drives the cloud disk screens under Robolectric against a LocalServer that answers each path
 * with canned JSON, and checks both what the screens show and which requests reach the server.
 * setUp signs in, points ApiUrls.HOST_PROPERTY at the server and registers the token, rights and
 * personal listing answers; each test then adds or overrides paths with server.put before the
 * screen that calls them. Replies arrive off the main thread, so waitFor, waitForStart and the
 * inline loops poll with idle(), which sleeps and advances the main looper, for up to 1500 rounds
 * (about 75 s of sleep). The test itself makes each hop between screens: it reads the started
 * Intent from the shadow, builds that activity with Robolectric.buildActivity and feeds results
 * back with receiveResult.
 */
package com.elnoren.mobile.clouddisk;

import static com.elnoren.mobile.clouddisk.CloudDiskBrowseTest.openDisk;
import static com.elnoren.mobile.clouddisk.CloudDiskBrowseTest.row;
import static com.elnoren.mobile.clouddisk.CloudDiskBrowseTest.swipeMenu;
import static com.elnoren.mobile.clouddisk.CloudDiskBrowseTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.fanya.aphone.ui.course.TeacherCourseDataActivity;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.TestSession;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.ui.CategoryDocumentsListActivity;
import com.elnoren.mobile.clouddisk.ui.CloudCategoryListActivity;
import com.elnoren.mobile.clouddisk.ui.CloudChooseFolderActivity;
import com.elnoren.mobile.clouddisk.ui.CloudCreateAndEditActivity;
import com.elnoren.mobile.clouddisk.ui.CloudDetailsActivity;
import com.elnoren.mobile.clouddisk.ui.CloudEditActivity;
import com.elnoren.mobile.clouddisk.ui.CloudFileListActivity;
import com.elnoren.mobile.clouddisk.ui.CloudFolderListActivity;
import com.elnoren.mobile.clouddisk.ui.FileManagerActivity;
import com.elnoren.mobile.clouddisk.ui.UploadListActivity;
import com.elnoren.mobile.forward.ForwardActivity;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.group.ui.AlbumActivity;
import com.elnoren.mobile.group.ui.GroupReportActivity;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.note.bean.AttVideo;
import com.elnoren.mobile.note.ui.VideoSelectActivity;
import com.elnoren.mobile.note.ui.VideoViewActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.widget.media.TextureRenderView;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.stub.LocalServer;
import com.gartetor.cloud.CloudDiskActivity;
import com.gartetor.common.ImageItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The cloud disk's jobs beyond browsing, against the server stand-in: the unit cloud with its
 * pages, the category filter, a file's details, sharing, creating folders, the upload pickers and
 * the old disk's folder list.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudDiskJobsTest {

    /**
     * Created fresh in setUp and stopped in tearDown. Its requests() log is searched as one string
     * by waitFor and by several direct assertions.
     */
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        // Called here and again before a second tap sequence within a test.
        TestSession.resetTapClock();
        server = new LocalServer(null);
        // Every request the screens make in this test goes to the local server. tearDown clears
        // the property so the next test's server is used.
        System.setProperty(ApiUrls.HOST_PROPERTY, server.url());
        TestSession.signIn("1001", "2002", "alice");
        // The token t1 answered here is the same one openDetails passes, and the save test looks
        // for it in the upload body.
        server.put("/api/token/uservalidate", "{\"_token\":\"t1\"}");
        server.put("/api/share/userauth", "{\"result\":true,\"data\":{\"isSuperAdmin\":true}}");
        // The personal root listing: folder "Lecture notes" (resid 1) and file "slides.pdf" (resid
        // 2) in current directory r0. Tests wait for these names before tapping, and later assert
        // that r0 is sent as the target folder.
        server.put("/api/getMyDirAndFiles", "{\"result\":true,\"curDir\":\"r0\",\"data\":["
                + "{\"resid\":\"1\",\"puid\":\"2002\",\"name\":\"Lecture notes\",\"isfile\":false},"
                + "{\"resid\":\"2\",\"puid\":\"2002\",\"name\":\"slides.pdf\",\"isfile\":true,\"size\":\"10\"}]}");
    }

    @After
    public void tearDown() {
        // Stops the server before clearing the host property, so no request from this test can
        // reach another server.
        server.stop();
        System.clearProperty(ApiUrls.HOST_PROPERTY);
    }

    @Test
    public void theUnitCloudLoadsMoreAndRenamesAndMovesOnTheUnitDisk() throws Exception {
        // Builds a page of exactly 500 files, u0 to u499. As the comment below notes, a full page
        // is what makes the list show its load-more footer.
        StringBuilder page = new StringBuilder("{\"result\":true,\"data\":[");
        for (int i = 0; i < 500; i++) {
            // The comma is skipped only before the first element, so the array stays valid JSON.
            page.append(i == 0 ? "" : ",").append("{\"resid\":\"u").append(i)
                    .append("\",\"puid\":\"2002\",\"name\":\"unit ").append(i).append(".doc\",\"isfile\":true}");
        }
        server.put("/api/share/getMyDirAndFiles", page + "]}");
        // ResourceOpener opens the resource list's cloud disk entry with no extras: the unit cloud.
        Activity disk = Robolectric.buildActivity(CloudDiskActivity.class).setup().get();
        // waitForText returns the texts on screen once the given one appears; the unit-share title
        // among them shows that the unit cloud opened with no extras.
        assertTrue(waitForText(disk, "unit 0.doc").contains(disk.getString(R.string.cloud_disk_unit_share)));

        // A full page of 500: the footer at its end loads page 2.
        server.put("/api/share/getMyDirAndFiles", "{\"result\":true,\"data\":["
                + "{\"resid\":\"u500\",\"name\":\"unit 500.doc\",\"isfile\":true}]}");
        // The second-page answer is registered before the footer is tapped, so the next listing
        // request gets the single u500 item.
        RecyclerView list = disk.findViewById(R.id.recycler_view);
        // Scrolls to the last adapter position so that the footer row is laid out and its text can
        // be found.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitForText(disk, "点击加载更多");
        row(disk.getWindow().getDecorView(), "点击加载更多").performClick();
        // The page-2 request carries fldid=0, the unit root, because no folder was opened.
        assertTrue(waitFor("page=2").contains("fldid=0&page=2"));
        // Scrolls again because the page-2 item is appended after the old end of the list.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        assertTrue(waitForText(disk, "unit 500.doc").contains("unit 500.doc"));

        // The rename's refresh reloads the first page.
        server.put("/api/share/getMyDirAndFiles", page + "]}");
        list.scrollToPosition(0);
        waitForText(disk, "unit 0.doc");
        server.put("/cloudRename", "{\"result\":true}");
        // swipeMenu reveals the row's swipe actions and returns the one with that text.
        swipeMenu(disk, "unit 0.doc", "重命名").performClick();
        // The editor is built from the Intent the disk started, so it receives exactly the extras
        // the rename passes.
        Activity editor = Robolectric.buildActivity(CloudEditActivity.class,
                shadowOf(disk).getNextStartedActivity()).setup().get();
        ((EditText) editor.findViewById(R.id.editFileName)).setText("minutes");
        editor.findViewById(R.id.btnRight).performClick();
        // Only "minutes" was typed, yet the body holds "minutes.doc": the original suffix is added
        // back to the new name.
        assertTrue(waitFor("POST /cloudRename").contains("minutes.doc"));
        // Waiting for another row of the first page confirms the list finished reloading before
        // the move.
        waitForText(disk, "unit 1.doc");

        // Reset before a second swipe-and-tap sequence within the same test.
        TestSession.resetTapClock();
        swipeMenu(disk, "unit 1.doc", "移动").performClick();
        Intent move = shadowOf(disk).getNextStartedActivity();
        // The picker's listing holds folder f8 and also the file being moved, u1.
        server.put("/api/share/getMyDirAndFiles", "{\"result\":true,\"data\":["
                + "{\"resid\":\"f8\",\"name\":\"Minutes\",\"isfile\":false},"
                + "{\"resid\":\"u1\",\"name\":\"unit 1.doc\",\"isfile\":true}]}");
        server.put("/api/share/moveres", "{\"result\":true,\"data\":[]}");
        Activity picker = Robolectric.buildActivity(CloudChooseFolderActivity.class, move).setup().get();
        // The listing also holds files; the moved file itself is refused.
        waitForText(picker, "unit 1.doc");
        row(picker.getWindow().getDecorView(), "unit 1.doc").performClick();
        // Tapping the moved file's own row only toasts; the next line checks that no move request
        // was sent.
        assertEquals("文件已存在该文件夹中", ShadowToast.getTextOfLatestToast());
        assertFalse(server.requests().toString().contains("moveres"));
        row(picker.getWindow().getDecorView(), "Minutes").performClick();
        String sent = waitFor("/api/share/moveres");
        // The move names target folder f8 and resource u1 from the tapped rows.
        assertTrue(sent, sent.contains("folderid=f8") && sent.contains("resids=u1"));
    }

    @Test
    public void theUnitCloudCopiesInFilesPickedFromThePersonalCloud() throws Exception {
        server.put("/api/share/getMyDirAndFiles", "{\"result\":true,\"data\":["
                + "{\"resid\":\"u1\",\"name\":\"rules.doc\",\"isfile\":true}]}");
        // The toast the screen shows on success is this msg text, and the loop below waits for it.
        server.put("/api/share/saveres", "{\"result\":true,\"msg\":\"copied\"}");
        Activity unit = Robolectric.buildActivity(CloudDiskActivity.class).setup().get();
        waitForText(unit, "rules.doc");
        // btnRight2 opens the add popup; tapPopupItem chooses the personal-cloud entry from it.
        unit.findViewById(R.id.btnRight2).performClick();
        tapPopupItem(unit.getString(R.string.personal_cloud_upload));
        // The personal cloud list is built from the Intent the unit disk started, so it works in
        // the mode that disk requested.
        Activity personal = Robolectric.buildActivity(CloudFileListActivity.class, waitForStart(unit)).setup().get();
        waitForText(personal, "slides.pdf");
        // Selects slides.pdf (resid 2); btnRight2 on this screen confirms the choice.
        row(personal.getWindow().getDecorView(), "slides.pdf").performClick();
        personal.findViewById(R.id.btnRight2).performClick();
        String sent = waitFor("POST /api/share/saveres");
        // The copy sends the picked resid 2 into the unit root, folderid 0.
        assertTrue(sent, sent.contains("resids=2") && sent.contains("folderid=0"));
        // The toast appears only after the saveres answer is processed, so the loop polls for it.
        for (int i = 0; i < 1500 && !"copied".equals(ShadowToast.getTextOfLatestToast()); i++) {
            idle();
        }
        assertEquals("copied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theTitleFiltersTheFilesByCategory() throws Exception {
        // The category answer holds two images, which only this path returns, so their appearance
        // proves the category screen used it.
        server.put("/api/getResByType", "{\"result\":true,\"data\":["
                + "{\"resid\":\"5\",\"name\":\"campus.jpg\",\"suffix\":\"jpg\",\"isfile\":true},"
                + "{\"resid\":\"6\",\"name\":\"gate.png\",\"suffix\":\"png\",\"isfile\":true}]}");
        Activity disk = openDisk();
        waitForText(disk, "slides.pdf");
        // Tapping the title opens the category popup.
        disk.findViewById(R.id.tvTitle).performClick();
        tapPopupItem(disk.getString(R.string.cloud_category_image));
        Intent category = shadowOf(disk).getNextStartedActivity();
        // The image entry starts the category screen with type "image", and that type is sent as
        // type=image below.
        assertEquals("image", category.getStringExtra("type"));

        Activity images = Robolectric.buildActivity(CloudCategoryListActivity.class, category).setup().get();
        List<String> texts = waitForText(images, "gate.png");
        assertTrue(texts.toString(), texts.contains("campus.jpg"));
        // waitFor runs twice: the first call forms the failure message (the whole log) and the
        // second is the checked value.
        assertTrue(waitFor("getResByType"), waitFor("getResByType").contains("type=image"));
    }

    @Test
    public void aFileOfAnotherUserDownloadsOpensAndIsForwardedSavedAndReported() throws Exception {
        // The detail answer's url points back at the local server, so the download fetches the
        // body registered on the next line.
        server.put("/detail", "{\"result\":true,\"url\":\"" + server.url() + "/files/week1.pdf\"}");
        server.put("/files/week1.pdf", "week one slides");
        server.put("/upload", "{\"result\":true,\"msg\":\"saved\"}");
        // Deletes any copy left by an earlier run, so the download must really fetch the file.
        new File(CloudDetailsActivity.tempDir, "week1.pdf").delete();
        Activity details = openDetails(file("2", "week1.pdf", "pdf"));
        View report = details.findViewById(R.id.tv_report);
        // The report button becomes visible once the detail answer is handled; the file's owner
        // puid 9 differs from the signed-in 2002.
        for (int i = 0; i < 1500 && report.getVisibility() != View.VISIBLE; i++) {
            idle();
        }
        // The detail request carries the owner's puid from file().
        assertTrue(waitFor("GET /detail").contains("ownerPuid=9"));

        details.findViewById(R.id.tv_down).performClick();
        File local = new File(CloudDetailsActivity.tempDir, "week1.pdf");
        Intent open = null;
        // The view Intent starts only after the download finishes, so it is polled for.
        for (int i = 0; i < 1500 && open == null; i++) {
            idle();
            open = shadowOf(details).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The local copy holds exactly the body the server returned.
        assertEquals("week one slides", new String(Files.readAllBytes(local.toPath()), "UTF-8"));

        // btnRight starts the forward screen.
        details.findViewById(R.id.btnRight).performClick();
        assertEquals(ForwardActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
        details.findViewById(R.id.tv_report).performClick();
        Intent reported = shadowOf(details).getNextStartedActivity();
        assertEquals(GroupReportActivity.class.getName(), reported.getComponent().getClassName());
        // The report screen is told the content type through the "args" bundle.
        assertEquals("clouddisk", reported.getBundleExtra("args").getString("type"));

        // Saving first asks for a target folder. The chosen folder (resid 8) goes back as the
        // "folder" extra, and the upload follows.
        details.findViewById(R.id.tv_save).performClick();
        Intent choose = shadowOf(details).getNextStartedActivity();
        assertEquals(CloudChooseFolderActivity.class.getName(), choose.getComponent().getClassName());
        shadowOf(details).receiveResult(choose, Activity.RESULT_OK,
                new Intent().putExtra("folder", file("8", "Archive", null)));
        String sent = waitFor("POST /upload");
        // The upload body holds the token t1 and the file name.
        assertTrue(sent, sent.contains("t1") && sent.contains("week1.pdf"));
    }

    @Test
    public void aFileWithOnlyAResidDownloadsAndOpens() throws Exception {
        server.put("/detail", "{\"result\":true,\"url\":\"" + server.url() + "/files/week2.pdf\"}");
        server.put("/files/week2.pdf", "week two slides");
        new File(CloudDetailsActivity.tempDir, "week2.pdf").delete();
        CloudDiskFile1 file = file("7", "week2.pdf", "pdf");
        // Without an objectId the screen has only the resid to work with, and the download must
        // still succeed.
        file.setObjectId(null);
        Activity details = openDetails(file);
        View report = details.findViewById(R.id.tv_report);
        for (int i = 0; i < 1500 && report.getVisibility() != View.VISIBLE; i++) {
            idle();
        }
        details.findViewById(R.id.tv_down).performClick();
        // waitForStart polls because the view Intent starts only after the download.
        Intent open = waitForStart(details);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // Shared with the viewer app through the app's FileProvider, readable by it.
        assertEquals("content", open.getData().getScheme());
        // The read-permission flag lets the receiving app open the content URI.
        assertTrue((open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void imagesPreviewVideoAndAudioPlayAndSlidesOpenOnClass() throws Exception {
        // The detail url is not used for video or images; their play address comes from the
        // /download answer.
        server.put("/detail", "{\"result\":true,\"url\":\"x\"}");
        server.put("/download", "{\"status\":\"success\",\"http\":\"http://media.example/clip.mp4\"}");
        Activity video = openDetails(file("3", "clip.mp4", "mp4"));
        waitFor("GET /detail");
        // One more idle lets the screen finish handling the detail answer before the tap.
        idle();
        video.findViewById(R.id.tv_down).performClick();
        Intent play = waitForStart(video);
        assertEquals(VideoViewActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("http://media.example/clip.mp4", play.getStringExtra("attVideo_path"));
        // The download lookup uses the objectId "o3" that file() derived from resid 3.
        assertTrue(server.requests().toString().contains("download?objectId=o3"));

        // This answer has no status field, yet the image preview still starts with its http
        // address.
        server.put("/download", "{\"http\":\"http://media.example/campus.jpg\"}");
        Activity image = openDetails(file("4", "campus.jpg", "jpg"));
        waitFor("resId=4");
        idle();
        image.findViewById(R.id.tv_down).performClick();
        Intent preview = waitForStart(image);
        assertEquals(TopicImageViewerActivity.class.getName(), preview.getComponent().getClassName());
        assertTrue(preview.getExtras().toString(), preview.getExtras().toString().contains("http://media.example/campus.jpg"));

        // Audio plays in the floating player once the overlay permission screen comes back.
        List<DataSource> played = new ArrayList<>();
        // The provider records every data source the media player is given and reports a 60000 ms
        // length, so any player preparation succeeds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(60000, 0);
        });
        server.put("/detail", "{\"result\":true,\"url\":\"http://media.example/talk.mp3\"}");
        Activity audio = openDetails(file("5", "talk.mp3", "mp3"));
        View options = audio.findViewById(R.id.bottom_option);
        for (int i = 0; i < 1500 && options.getVisibility() != View.VISIBLE; i++) {
            idle();
        }
        audio.findViewById(R.id.tv_down).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent overlay = waitForStart(audio);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        // Returning from the permission screen with RESULT_OK is what starts playback of the
        // detail url.
        shadowOf(audio).receiveResult(overlay, Activity.RESULT_OK, null);
        assertTrue(played.contains(DataSource.toDataSource("http://media.example/talk.mp3")));

        // Slides "open on class": the PPT goes to the class screen service, whose page opens.
        server.put("/pptUpload", "{\"result\":1,\"data\":\"{\\\"url\\\":\\\"http://class.example/room\\\"}\"}");
        Activity slides = openDetails(file("6", "lesson.pptx", "pptx"));
        View onClass = slides.findViewById(R.id.tv_on_class);
        // The bottom options appear only after the detail answer is handled; the on-class button
        // is tapped after that.
        for (int i = 0; i < 1500 && slides.findViewById(R.id.bottom_option).getVisibility() != View.VISIBLE; i++) {
            idle();
        }
        onClass.performClick();
        // The class screen page opens in a web viewer whose params carry the url from the
        // pptUpload answer.
        WebViewerParams page = waitForStart(slides).getParcelableExtra("webViewerParams");
        assertEquals("http://class.example/room", page.getUrl());
        assertTrue(waitFor("POST /pptUpload").contains("lesson.pptx"));
    }

    @Test
    public void aNoteVideoWithoutALocalFileFetchesItsPlayAddress() throws Exception {
        // The player first fetches a token (t7) and then the play address, as the asserted query
        // shows.
        server.put("/token", "{\"result\":true,\"_token\":\"t7\"}");
        // Only an sd address is offered, and that is the one played.
        server.put("/videoPlay", "{\"result\":true,\"data\":{\"sd\":\"http://media.example/sd.mp4\"}}");
        List<DataSource> played = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(60000, 0);
        });
        // A note's video attachment (NoteVideoAttachmentView) opens the player with the attachment.
        AttVideo video = new AttVideo();
        video.setResid("r5");
        Attachment attachment = new Attachment();
        attachment.setAtt_video(video);
        Activity player = Robolectric.buildActivity(VideoViewActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                VideoViewActivity.class).putExtra("videoAttachment", attachment)).setup().get();
        // The play request combines the signed-in puid 2002, the attachment's resid r5 and the
        // fetched token t7.
        assertTrue(waitFor("GET /videoPlay").contains("puid=2002&resid=r5&token=t7"));
        idle();
        // The display's texture (no GPU here): the player starts once it is there.
        ((TextureRenderView) player.findViewById(R.id.sv)).onSurfaceTextureAvailable(new SurfaceTexture(false), 480, 270);
        for (int i = 0; i < 1500 && played.isEmpty(); i++) {
            idle();
        }
        // Playback starts with the sd address from the videoPlay answer.
        assertEquals(DataSource.toDataSource("http://media.example/sd.mp4"), played.get(0));
    }

    @Test
    public void aCourseVideoUploadsUnderTheVideoProgressPopup() throws Exception {
        // The 4-byte file "clip" matches the datasize "4" in the upload answer below.
        File clip = new File(Environment.getExternalStorageDirectory(), "clip.mp4");
        Files.write(clip.toPath(), "clip".getBytes("UTF-8"));
        server.put("/uploadFile", "{\"datasize\":\"4\",\"objectid\":\"o9\",\"type\":\"mp4\",\"name\":\"clip.mp4\"}");
        server.put("/course/addCourseData", "{\"result\":1}");
        Activity course = Robolectric.buildActivity(TeacherCourseDataActivity.class, new Intent(RuntimeEnvironment
                .getApplication(), TeacherCourseDataActivity.class).putExtra("courseId", "c1")).setup().get();
        // Taps the attach-video row; the picker's result is fed back with the file's URI.
        tapListItem(course, course.getString(R.string.attach_video));
        shadowOf(course).receiveResult(shadowOf(course).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(clip)));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The upload runs under a popup whose progress bar is a VideoProgressView.
        assertTrue(popup.isShowing() && popup.getContentView().findViewById(R.id.progress_bar) instanceof VideoProgressView);
        // The upload URL holds the signed-in uid 1001 and type=video, and its body holds the file
        // content.
        assertTrue(waitFor("POST /uploadFile?uid=1001&type=video").contains("clip"));
        String sent = waitFor("POST /course/addCourseData");
        // The course data request links the uploaded object o9 to course c1.
        assertTrue(sent, sent.contains("o9") && sent.contains("c1"));
        // The popup is gone once the course data is added.
        assertFalse(popup.isShowing());
    }

    @Test
    public void aFolderIsSharedToChat() throws Exception {
        Activity disk = openDisk();
        waitForText(disk, "Lecture notes");
        // Replaces the listing before the folder is opened, so the next load shows its content.
        server.put("/api/getMyDirAndFiles", "{\"result\":true,\"data\":["
                + "{\"resid\":\"3\",\"puid\":\"2002\",\"name\":\"week1.pdf\",\"isfile\":true}]}");
        row(disk.getWindow().getDecorView(), "Lecture notes").performClick();
        waitForText(disk, "week1.pdf");
        server.put("/share", "{\"result\":true,\"data\":{\"shareid\":\"s1\",\"owner\":\"2002\"}}");
        // The decor view may hold more than one btnRight; the loop keeps the last one that is
        // shown.
        View share = null;
        for (View v : disk.getWindow().getDecorView().getTouchables()) {
            share = v.getId() == R.id.btnRight && v.isShown() ? v : share;
        }
        share.performClick();
        // Sharing inside the opened folder sends that folder's resid 1, not its files.
        assertTrue(waitFor("GET /share").contains("resids=1"));
        assertEquals(ForwardActivity.class.getName(), waitForStart(disk).getComponent().getClassName());
    }

    @Test
    public void theAddMenuCreatesAFolderAndOpensThePcUploadPage() throws Exception {
        // The create answer returns the new folder itself.
        server.put("/personalCreateFolder", "{\"result\":true,\"data\":"
                + "{\"resid\":\"7\",\"name\":\"Week 2\",\"isfile\":false}}");
        Activity disk = openDisk();
        waitForText(disk, "slides.pdf");
        disk.findViewById(R.id.btnRight2).performClick();
        tapPopupItem(disk.getString(R.string.create_folder));
        Intent create = shadowOf(disk).getNextStartedActivity();
        Activity editor = Robolectric.buildActivity(CloudEditActivity.class, create).setup().get();
        // Submitting an empty name only toasts.
        editor.findViewById(R.id.btnRight).performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        ((EditText) editor.findViewById(R.id.editFileName)).setText("Week 2");
        editor.findViewById(R.id.btnRight).performClick();
        // The editor finishes after the create answer, so its result is ready once the loop ends.
        for (int i = 0; i < 1500 && !editor.isFinishing(); i++) {
            idle();
        }
        // The request names the current directory r0 as parent.
        assertTrue(waitFor("POST /personalCreateFolder").contains("r0"));
        // Hands the editor's result to the disk as the answer to its create request, and the new
        // folder then appears.
        shadowOf(disk).receiveResult(create, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertTrue(waitForText(disk, "Week 2").contains("Week 2"));

        TestSession.resetTapClock();
        disk.findViewById(R.id.btnRight2).performClick();
        tapPopupItem(disk.getString(R.string.cloud_pc_upload));
        Intent pcUpload = shadowOf(disk).getNextStartedActivity();
        assertEquals(WebAppViewerActivity.class.getName(), pcUpload.getComponent().getClassName());
        WebViewerParams page = pcUpload.getParcelableExtra("webViewerParams");
        // The PC upload page is opened for the current directory r0.
        assertTrue(page.getUrl(), page.getUrl().endsWith("/personalPcUpload?resId=r0"));
    }

    @Test
    public void aFolderCreatedWithoutDataInTheAnswerShowsAfterTheReload() throws Exception {
        // The answer has no data, so the name can only appear after the listing reloads.
        server.put("/personalCreateFolder", "{\"result\":true}");
        Activity disk = openDisk();
        waitForText(disk, "slides.pdf");
        disk.findViewById(R.id.btnRight2).performClick();
        tapPopupItem(disk.getString(R.string.create_folder));
        Intent create = shadowOf(disk).getNextStartedActivity();
        Activity editor = Robolectric.buildActivity(CloudEditActivity.class, create).setup().get();
        ((EditText) editor.findViewById(R.id.editFileName)).setText("Week 3");
        // The new listing is registered before submitting, so the reload that follows the result
        // shows the folder.
        server.put("/api/getMyDirAndFiles", "{\"result\":true,\"curDir\":\"r0\",\"data\":["
                + "{\"resid\":\"8\",\"puid\":\"2002\",\"name\":\"Week 3\",\"isfile\":false}]}");
        editor.findViewById(R.id.btnRight).performClick();
        for (int i = 0; i < 1500 && !editor.isFinishing(); i++) {
            idle();
        }
        shadowOf(disk).receiveResult(create, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertTrue(waitForText(disk, "Week 3").contains("Week 3"));
    }

    @Test
    public void theUploadMenuPicksFromTheAlbumAndVideosAndListsWhatWasUploaded() throws Exception {
        Activity disk = openDisk();
        waitForText(disk, "slides.pdf");
        // pickUploadType returns the Intent of the chosen picker; here the album.
        Intent album = pickUploadType(disk, R.id.picture);
        assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
        ArrayList<ImageItem> photos = new ArrayList<>();
        ImageItem photo = new ImageItem();
        photo.setImagePath("/sdcard/DCIM/gate.jpg");
        photos.add(photo);
        // Returns one photo path as the album's "selectedBmp" list; the disk then starts the
        // upload list.
        shadowOf(disk).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("selectedBmp", photos));
        Intent upload = waitForStart(disk);
        assertEquals(UploadListActivity.class.getName(), upload.getComponent().getClassName());
        // The upload targets the current directory r0 and carries the picked files as File
        // objects.
        assertEquals("r0", upload.getStringExtra("folderId"));
        assertEquals("gate.jpg", ((List<File>) upload.getSerializableExtra("selectFile")).get(0).getName());

        ArrayList<CloudDiskFile1> uploaded = new ArrayList<>();
        uploaded.add(file("9", "gate.jpg", "jpg"));
        // The upload list's "data" result adds the uploaded file to the listing without a reload.
        shadowOf(disk).receiveResult(upload, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("data", uploaded));
        assertTrue(waitForText(disk, "gate.jpg").contains("gate.jpg"));

        TestSession.resetTapClock();
        Intent videos = pickUploadType(disk, R.id.video);
        assertEquals(VideoSelectActivity.class.getName(), videos.getComponent().getClassName());
        // The video picker returns a plain path under "video_uri", and its file name reaches the
        // upload list.
        shadowOf(disk).receiveResult(videos, Activity.RESULT_OK, new Intent().putExtra("video_uri", "/sdcard/Movies/talk.mp4"));
        upload = waitForStart(disk);
        assertEquals("talk.mp4", ((List<File>) upload.getSerializableExtra("selectFile")).get(0).getName());
    }

    @Test
    public void documentsAndTheFileManagerUploadThePhonesFiles() throws Exception {
        // Three files of different kinds, so each category screen can be checked to show only its
        // own kind.
        File docs = new File(Environment.getExternalStorageDirectory(), "Documents");
        docs.mkdirs();
        Files.write(new File(docs, "plan.docx").toPath(), "plan".getBytes("UTF-8"));
        Files.write(new File(docs, "photo.raw").toPath(), "raw".getBytes("UTF-8"));
        Files.write(new File(docs, "talk.mp3").toPath(), "mp3".getBytes("UTF-8"));
        Activity disk = openDisk();
        waitForText(disk, "slides.pdf");
        Intent documents = pickUploadType(disk, R.id.document);
        assertEquals("document", documents.getStringExtra("documentType"));
        Activity docList = Robolectric.buildActivity(CategoryDocumentsListActivity.class, documents).setup().get();
        List<String> texts = waitForText(docList, "plan.docx");
        // The document category leaves out both the raw file and the audio file.
        assertFalse(texts.toString(), texts.contains("photo.raw") || texts.contains("talk.mp3"));
        tapListItem(docList, "plan.docx");
        // Selecting a row and then the upload row starts the upload list with that file.
        row(docList.getWindow().getDecorView(), docList.getString(R.string.file_manager_upload)).performClick();
        Intent upload = shadowOf(docList).getNextStartedActivity();
        assertEquals("plan.docx", ((List<File>) upload.getSerializableExtra("selectFile")).get(0).getName());

        TestSession.resetTapClock();
        Activity music = Robolectric.buildActivity(CategoryDocumentsListActivity.class,
                pickUploadType(disk, R.id.music)).setup().get();
        texts = waitForText(music, "talk.mp3");
        // The music category shows the mp3 and leaves out the document.
        assertFalse(texts.toString(), texts.contains("plan.docx"));

        TestSession.resetTapClock();
        Intent manager = pickUploadType(disk, R.id.all);
        assertEquals(FileManagerActivity.class.getName(), manager.getComponent().getClassName());
        server.put("/cloudDiskToken", "{\"result\":true,\"_token\":\"t2\"}");
        // The check answers code -1, and the upload request is still sent.
        server.put("/cloudDiskCheck", "{\"code\":-1}");
        server.put("/cloudDiskUpload", "{\"result\":true,\"data\":{\"resid\":\"9\",\"name\":\"photo.raw\",\"isfile\":true}}");
        Activity files = Robolectric.buildActivity(FileManagerActivity.class, manager).setup().get();
        // Directories are listed with a trailing slash; tapping one opens it.
        waitForText(files, "Documents/");
        tapListItem(files, "Documents/");
        waitForText(files, "photo.raw");
        tapListItem(files, "photo.raw");
        row(files.getWindow().getDecorView(), files.getString(R.string.file_manager_upload)).performClick();
        // The file manager finishes after the upload answer and returns the uploaded files as
        // "data".
        for (int i = 0; i < 1500 && !files.isFinishing(); i++) {
            idle();
        }
        List<CloudDiskFile1> sent = shadowOf(files).getResultIntent().getParcelableArrayListExtra("data");
        assertEquals("photo.raw", sent.get(0).getName());
        String requests = server.requests().toString();
        // The upload names the target folder through fldid with the current directory r0.
        assertTrue(requests, requests.contains("POST /cloudDiskUpload") && requests.contains("fldid") && requests.contains("r0"));
    }

    @Test
    public void theOldDiskFolderListCreatesAFolderAndChoosesWhereAVideoIsSaved() throws Exception {
        // The token answer is plain text, not JSON, and t5 appears in the listing query.
        server.put("/cloudToken", "t5");
        server.put("/cloudFolderList", "{\"result\":1,\"files\":[{\"name\":\"Videos\",\"isfile\":false}]}");
        // VideoViewActivity's "save to cloud" opens the folder list in choose mode (2).
        Intent choose = new Intent(RuntimeEnvironment.getApplication(), CloudFolderListActivity.class).putExtra("mode", 2);
        Activity folders = Robolectric.buildActivity(CloudFolderListActivity.class, choose).setup().get();
        // The first load lists the root label together with the Videos folder.
        assertTrue(waitForText(folders, "Videos").contains(CloudFolderListActivity.ROOT_FOLDER_LABEL));
        // The root is requested with an empty parentPath.
        assertTrue(waitFor("cloudFolderList").contains("parentPath=&token=t5"));

        // Its create button: the old disk's folder editor, keyed by path; the list reloads after.
        server.put("/createFolder", "{\"result\":1}");
        folders.findViewById(R.id.btnRight).performClick();
        Intent create = shadowOf(folders).getNextStartedActivity();
        Activity editor = Robolectric.buildActivity(CloudCreateAndEditActivity.class, create).setup().get();
        ((EditText) editor.findViewById(R.id.editFileName)).setText("Clips");
        editor.findViewById(R.id.btnRight).performClick();
        for (int i = 0; i < 1500 && !editor.isFinishing(); i++) {
            idle();
        }
        assertTrue(waitFor("POST /createFolder").contains("/Clips"));
        // The result code alone triggers the reload; no data is passed back.
        shadowOf(folders).receiveResult(create, shadowOf(editor).getResultCode(), null);
        // Two listing requests give three parts when split: the first load plus the reload after
        // the create.
        for (int i = 0; i < 1500 && server.requests().toString().split("GET /cloudFolderList").length < 3; i++) {
            idle();
        }
        assertEquals(3, server.requests().toString().split("GET /cloudFolderList").length);
        ListView list = findList(folders.getWindow().getDecorView());
        // Position 1 is the Videos row, as the assertion on the result shows.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("Videos", ((CloudDiskFile1) shadowOf(folders).getResultIntent().getParcelableExtra("folder")).getName());
    }

    @Test
    public void theOldDiskFolderListCopiesAllSelectedItemsInCopyMode() throws Exception {
        server.put("/cloudFolderList", "{\"result\":1,\"files\":[{\"name\":\"Videos\",\"isfile\":false}]}");
        server.put("/cloudCopy", "{\"result\":1}");
        ArrayList<CloudDiskFile1> selected = new ArrayList<>();
        selected.add(file("1", "plan.doc", "doc"));
        selected.add(file("2", "notes.doc", "doc"));
        // Each item has its own parent path, and the copy request joins them with a comma.
        selected.get(0).setParentPath("/Docs");
        selected.get(1).setParentPath("/Notes");
        Intent copy = new Intent(RuntimeEnvironment.getApplication(), CloudFolderListActivity.class)
                .putExtra("mode", CloudFolderListActivity.MODE_COPY_FILES).putExtra("token", "t5")
                .putParcelableArrayListExtra("moveList", selected);
        Activity folders = Robolectric.buildActivity(CloudFolderListActivity.class, copy).setup().get();
        waitForText(folders, "Videos");
        ListView list = findList(folders.getWindow().getDecorView());
        // In copy mode, tapping a folder copies every selected item at once, and no move is sent.
        list.performItemClick(list.getChildAt(1), 1, 1);
        String sent = waitFor("POST /cloudCopy");
        assertTrue(sent, sent.contains("POST /cloudCopy") && sent.contains("/Docs,/Notes") && !sent.contains("/cloudMove"));
    }

    @Test
    public void refusalsShowTheServersMessage() throws Exception {
        // A false result with a msg is refused, and the msg text is toasted.
        server.put("/api/share/getMyDirAndFiles", "{\"result\":false,\"msg\":\"no unit rights\"}");
        // Built without keeping a reference, since only the toast is checked.
        Robolectric.buildActivity(CloudDiskActivity.class).setup();
        waitFor("getMyDirAndFiles");
        for (int i = 0; i < 1500 && !"no unit rights".equals(ShadowToast.getTextOfLatestToast()); i++) {
            idle();
        }
        assertEquals("no unit rights", ShadowToast.getTextOfLatestToast());

        server.put("/detail", "{\"result\":false,\"msg\":\"file removed\"}");
        Activity details = openDetails(file("2", "gone.pdf", "pdf"));
        for (int i = 0; i < 1500 && !"file removed".equals(ShadowToast.getTextOfLatestToast()); i++) {
            idle();
        }
        assertEquals("file removed", ShadowToast.getTextOfLatestToast());
        // The bottom options stay hidden when the detail is refused.
        assertEquals(View.GONE, details.findViewById(R.id.bottom_option).getVisibility());
    }

    /** A file of user 9 (someone else), with objectId "o" + resid. */
    private static CloudDiskFile1 file(String resid, String name, String suffix) {
        CloudDiskFile1 file = new CloudDiskFile1();
        file.setResid(resid);
        file.setObjectId("o" + resid);
        file.setPuid("9");
        file.setName(name);
        file.setSuffix(suffix);
        file.setSize("15");
        file.setIsfile(true);
        return file;
    }

    private static Activity openDetails(CloudDiskFile1 file) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CloudDetailsActivity.class);
        intent.putExtra("cloudFile", file);
        intent.putExtra("token", "t1");
        // The token t1 matches the one setUp's validate answer returns.
        return Robolectric.buildActivity(CloudDetailsActivity.class, intent).setup().get();
    }

    /** "+", then "upload file", then the type with id typeId: the picker it starts. */
    private static Intent pickUploadType(Activity disk, int typeId) throws InterruptedException {
        disk.findViewById(R.id.btnRight2).performClick();
        // The upload-file entry opens a second popup of types; the latest popup window is that
        // one.
        tapPopupItem(disk.getString(R.string.cloud_upload_file));
        PopupWindow types = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        types.getContentView().findViewById(typeId).performClick();
        return waitForStart(disk);
    }

    /**
     * The popup's content view must itself be a ListView, or the cast fails.
     */
    private static void tapPopupItem(String text) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        tapListItem((ListView) popup.getContentView(), text);
    }

    /** Taps the row that shows text in the screen's list. */
    private static void tapListItem(Activity activity, String text) {
        tapListItem(findList(activity.getWindow().getDecorView()), text);
    }

    /**
     * Searches depth first and returns the first ListView found, or null if there is none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    /**
     * Matches each adapter item's toString against the text. The row view is built fresh with
     * getView, so rows that are off screen can be tapped too.
     */
    private static void tapListItem(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(list.getAdapter().getItem(i).toString())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        // Fails the test if no item matches.
        throw new AssertionError(text + " not in the list");
    }

    /**
     * Returns null if nothing starts within 1500 rounds, so the caller's next use fails.
     */
    private static Intent waitForStart(Activity activity) throws InterruptedException {
        Intent started = null;
        for (int i = 0; i < 1500 && started == null; i++) {
            idle();
            started = shadowOf(activity).getNextStartedActivity();
        }
        return started;
    }

    /**
     * Returns the whole request log even after a timeout, so the caller's contains check is what
     * fails.
     */
    private String waitFor(String request) throws InterruptedException {
        for (int i = 0; i < 1500 && !server.requests().toString().contains(request); i++) {
            idle();
        }
        return server.requests().toString();
    }

    private static void idle() throws InterruptedException {
        // The real sleep gives the network threads time to run, and idleFor then runs main-looper
        // tasks due within those 50 ms.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }
}
