/*
 * Opens CreateNoteActivity from tab 1 of MainTabActivity and adds each kind of device attachment
 * through the editor's operation panel: album pictures, a picked video, a phone file sent to the
 * cloud disk, cloud-disk files and a recorded voice. Results of started screens are handed back
 * with receiveResult. The stub answers each upload, and await polls the stub's request log until
 * the expected note commit appears. setUp keeps the editor and its CreateNoteFragmentNew in fields
 * for attach and tapMenu. MicShadow gives each recording bytes to upload.
 */
package com.elnoren.mobile.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.view.ViewGroup;
import android.widget.EditText;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.TestSession;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.ui.CloudFileListActivity;
import com.elnoren.mobile.clouddisk.ui.FileManagerActivity;
import com.elnoren.mobile.note.dao.NoteImageDao;
import com.elnoren.mobile.attachment.VoicePlayerManager;
import com.elnoren.mobile.note.ui.NotePanelFragment;
import com.elnoren.mobile.note.widget.VoiceAttachmentView;
import com.elnoren.mobile.note.ui.CreateNoteActivity;
import com.elnoren.mobile.note.ui.CreateNoteFragmentNew;
import com.elnoren.stub.LocalServer;
import com.gartetor.common.ImageItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** The note editor's device attachments: each ends in a note committed to the server with it. */
@RunWith(RobolectricTestRunner.class)
public class NoteEditorAttachmentsTest {
    private LocalServer server;
    private Context context;
    private CreateNoteActivity editor;
    private CreateNoteFragmentNew fragment;

    @Before
    public void setUp() throws Exception {
        server = TestSession.serveSignedIn();
        context = RuntimeEnvironment.getApplication();
        // Empty group-activity and note-version answers give the notes tab nothing to sync.
        // noteCommit answers version 2 to every commit.
        server.put("/groupsDynamic", "{\"result\":1,\"data\":{\"index_updateTime\":-1,\"list\":[]}}");
        server.put("/noteVersions", "{\"result\":1,\"data\":{\"pageCount\":1,\"lastUpdateTime\":7,\"list\":[]}}");
        server.put("/noteCommit", "{\"result\":1,\"data\":{\"version\":2,\"updateTime\":1700000000000}}");
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.main_tab_bar)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        NoteEditorTest.shownView(main.getWindow().getDecorView(), R.id.btnRight).performClick();
        editor = Robolectric.buildActivity(CreateNoteActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Advances the main looper by one second, so work posted with delays runs first. The first
        // fragment in the manager is then taken as CreateNoteFragmentNew.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        fragment = (CreateNoteFragmentNew) editor.getSupportFragmentManager().getFragments().get(0);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(ApiUrls.HOST_PROPERTY);
    }

    @Test
    public void albumPicturesAreUploadedAndCommitted() throws Exception {
        ((EditText) editor.findViewById(R.id.etTitle)).setText("Garden photos");
        attach(R.string.attach_picture);
        Intent album = shadowOf(editor).getNextStartedActivity();
        assertEquals("com.elnoren.mobile.group.ui.AlbumActivity", album.getComponent().getClassName());
        ArrayList<ImageItem> picked = new ArrayList<>();
        for (String name : new String[]{"rose.jpg", "tulip.jpg"}) {
            ImageItem image = new ImageItem();
            image.setImagePath(file(name, 2048).getPath());
            picked.add(image);
        }
        // The album result carries the two ImageItems under selectedBmp.
        shadowOf(editor).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("selectedBmp", picked));
        // The server answers each upload with the image's code and its URL.
        StringBuilder answer = new StringBuilder();
        for (ImageItem image : picked) {
            // Once the result is received, each picked path has a code in NoteImageDao. The stub's
            // answer pairs each code with an image URL.
            String code = NoteImageDao.getInstance(context).getByPath(image.getImagePath()).getCode();
            answer.append(answer.length() == 0 ? "" : ",").append("{\"code\":\"").append(code)
                    .append("\",\"imgUrl\":\"http://img.example/").append(code).append("\"}");
        }
        server.put("/noteImageUpload", "{\"result\":1,\"data\":[" + answer + "]}");
        editor.findViewById(R.id.btnRight).performClick();
        String commit = await("POST /noteCommit?", "Garden photos");
        // Two pictures give two upload requests carrying puid 2002.
        assertEquals(2, count("POST /noteImageUpload?puid=2002"));
        // split yields n + 1 parts for n inner separators, so 3 parts means two [img: markers and
        // two image URLs in the commit.
        assertEquals(commit, 3, commit.split("\\[img:").length);
        assertEquals(commit, 3, commit.split("img.example").length);
    }

    @Test
    public void pickedVideoIsUploadedAndCommitted() throws Exception {
        server.put("/cloudDiskToken", "{\"result\":true,\"_token\":\"t1\"}");
        // The check answers code -1, and the upload answers with objectId vid77, which the commit
        // must carry.
        server.put("/cloudDiskCheck", "{\"code\":-1}");
        server.put("/cloudDiskUpload", "{\"result\":true,\"objectId\":\"vid77\"}");
        ((EditText) editor.findViewById(R.id.etTitle)).setText("Pond video");
        attach(R.string.attach_video);
        Intent picker = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        File video = file("pond.mp4", 4096);
        // The metadata shadow gets a 12000 ms duration and a frame at time 1 for the video path,
        // so a cover can be taken and sent to /imageUpload.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "12000");
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 1, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        server.put("/imageUpload", "{\"result\":1,\"data\":{\"list\":[\"http://img.example/cover.jpg\"]}}");
        shadowOf(editor).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        // Saved while the video uploads: the stored note is committed once the upload's answer is read.
        editor.findViewById(R.id.btnRight).performClick();
        // Each await searches the whole log, so these three checks do not fix the order in which
        // the requests arrived.
        await("POST /imageUpload?puid=2002", "files");
        await("POST /cloudDiskUpload", "pond.mp4");
        String commit = await("POST /noteCommit?", "vid77");
        assertTrue(commit, commit.contains("Pond video") && commit.contains("pond.mp4") && commit.contains("cover.jpg"));
        // No delete (a GET with delete=1) is sent for the stored note.
        assertEquals(0, count("GET /noteCommit?"));
    }

    @Test
    public void phoneFileIsUploadedToTheCloudDiskAndCommitted() throws Exception {
        server.put("/cloudDiskToken", "{\"result\":true,\"_token\":\"t1\"}");
        server.put("/cloudDiskCheck", "{\"code\":0,\"result\":true,\"data\":{\"resid\":\"r9\",\"name\":\"plan.pdf\",\"isfile\":true,\"objectId\":\"o9\"}}");
        // plan.pdf is created in the shadow external storage root so that the file manager can
        // list it.
        File root = Environment.getExternalStorageDirectory();
        root.mkdirs();
        new File(root, "plan.pdf").createNewFile();
        ((EditText) editor.findViewById(R.id.etTitle)).setText("Trip plan");
        attach(R.string.attach_local_file);
        // The local-file entry opens a popup menu, and its phone-file entry starts
        // FileManagerActivity.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.tv_phone_file).performClick();
        Intent open = shadowOf(editor).getNextStartedActivity();
        FileManagerActivity files = Robolectric.buildActivity(FileManagerActivity.class, open).setup().get();
        ListView list = find(files.getWindow().getDecorView(), ListView.class);
        // Nothing ticked: the upload button does nothing.
        ((ViewGroup) list.getParent()).getChildAt(2).performClick();
        assertEquals(0, count("GET /cloudDiskToken"));
        // Only the row whose item equals plan.pdf is checked, and every other row is set
        // unchecked.
        for (int i = 0; i < list.getCount(); i++) {
            list.setItemChecked(i, "plan.pdf".equals(list.getItemAtPosition(i)));
        }
        ((ViewGroup) list.getParent()).getChildAt(2).performClick();
        // The check answer holds resid r9 and objectId o9, and the commit below is expected to
        // carry r9.
        await("POST /cloudDiskCheck", "plan.pdf");
        // Polls until FileManagerActivity finishes, then passes its result code and intent to the
        // editor by hand, since the two activities were built separately.
        for (int i = 0; i < 1500 && !files.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(editor).receiveResult(open, shadowOf(files).getResultCode(), shadowOf(files).getResultIntent());
        editor.findViewById(R.id.btnRight).performClick();
        String commit = await("POST /noteCommit?", "Trip plan");
        assertTrue(commit, commit.contains("plan.pdf") && commit.contains("r9"));
    }

    @Test
    public void cloudDiskFilesAreCommitted() throws Exception {
        ((EditText) editor.findViewById(R.id.etTitle)).setText("Reading list");
        attach(R.string.attach_yun_pan);
        Intent open = shadowOf(editor).getNextStartedActivity();
        assertEquals(CloudFileListActivity.class.getName(), open.getComponent().getClassName());
        ArrayList<CloudDiskFile1> picked = new ArrayList<>();
        for (String name : new String[]{"poems.pdf", "essays.doc"}) {
            CloudDiskFile1 file = new CloudDiskFile1();
            file.setName(name);
            file.setResid("res-" + name);
            file.setIsfile(true);
            picked.add(file);
        }
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("selectedCloudList", picked);
        // The picked files travel in a Bundle under data, with the list stored under
        // selectedCloudList.
        shadowOf(editor).receiveResult(open, Activity.RESULT_OK, new Intent().putExtra("data", bundle));
        editor.findViewById(R.id.btnRight).performClick();
        String commit = await("POST /noteCommit?", "Reading list");
        // Each picked file is one attachment.
        assertEquals(commit, 2, commit.split("res-poems.pdf").length);
        assertEquals(commit, 2, commit.split("res-essays.doc").length);
    }

    /** The microphone: the recording's bytes land in the recorder's output file when it stops. */
    @Implements(MediaRecorder.class)
    public static class MicShadow extends ShadowMediaRecorder {
        /**
         * Runs the shadow's own stop first, then writes 1600 zero bytes to getOutputPath, so the
         * voice file is not empty when uploaded. A write failure surfaces as IllegalStateException
         * and fails the test.
         */
        @Implementation
        @Override
        protected void stop() {
            super.stop();
            try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                out.write(new byte[1600]);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Test
    @Config(shadows = MicShadow.class)
    public void recordedVoiceIsUploadedCommittedAndPlays() throws Exception {
        server.put("/cloudDiskToken", "{\"result\":true,\"_token\":\"t1\"}");
        server.put("/cloudDiskCheck", "{\"code\":-1}");
        server.put("/cloudDiskUpload", "{\"result\":true,\"objectId\":\"voice55\"}");
        // Grants the draw-over-other-apps setting in the shadow settings for the recording flow.
        ShadowSettings.setCanDrawOverlays(true);
        ((EditText) editor.findViewById(R.id.etTitle)).setText("Voice memo");
        // The first tap starts recording behind the menu; a second tap brings the recorder up.
        attach(R.string.attach_voice);
        // Three seconds of looper time pass with recording running before the menu entry is tapped
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        tapMenu(R.string.attach_voice);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // The voice panel is the child fragment tagged voice, and its second child is taken as the
        // record button.
        NotePanelFragment panel = (NotePanelFragment) fragment.getChildFragmentManager().findFragmentByTag("voice");
        Button record = (Button) ((ViewGroup) panel.getView()).getChildAt(1);
        assertTrue(panel.getView().isShown() && "完成".equals(record.getText().toString()));
        // With MicShadow active, stopping the recorder fills the file, and an upload naming an
        // .amr file is awaited.
        record.performClick();
        await("POST /cloudDiskUpload", ".amr");
        editor.findViewById(R.id.btnRight).performClick();
        String commit = await("POST /noteCommit?", "voice55");
        assertTrue(commit, commit.contains("Voice memo") && commit.contains(".amr"));
        // The voice card of the editor plays the recording.
        VoiceAttachmentView card = find(editor.getWindow().getDecorView(), VoiceAttachmentView.class);
        // The card's local path gets a 3000 ms media entry before the tap, so the player has data
        // for it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(card.getAttachment().getAtt_voice().getLocal_Path()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        card.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, VoicePlayerManager.getInstance().getPlayState());
        // Stops the shared player so that its state does not carry into later tests.
        VoicePlayerManager.getInstance().stop();
    }

    /**
     * Searches depth first, checking a parent before its children, and returns null when nothing
     * matches.
     */
    private static <T> T find(android.view.View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Writes size zero bytes into the app cache directory. An existing file with that name is
     * overwritten.
     */
    private File file(String name, int size) throws Exception {
        File file = new File(context.getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[size]);
        out.close();
        return file;
    }

    /** Opens the attachment panel from the toolbar and taps that entry. */
    private void attach(int label) {
        // The toolbar icon opens the operation panel, and one second of looper time lets it appear
        // before tapMenu looks it up by the operation tag.
        editor.findViewById(R.id.iv_operation).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        tapMenu(label);
    }

    private void tapMenu(int label) {
        // Compares each adapter item with the label text and clicks the first match, passing its
        // position as the id. When no entry matches, an AssertionError naming the label is thrown.
        GridView menu = find(fragment.getChildFragmentManager().findFragmentByTag("operation").getView(), GridView.class);
        for (int i = 0; i < menu.getCount(); i++) {
            if (context.getString(label).equals(menu.getItemAtPosition(i))) {
                menu.performItemClick(menu.getChildAt(i), i, i);
                return;
            }
        }
        throw new AssertionError("no " + context.getString(label));
    }

    /**
     * Counts logged requests that start with the prefix. For example, two picture uploads give 2.
     */
    private int count(String start) {
        int n = 0;
        for (String request : server.requests()) {
            n += request.startsWith(start) ? 1 : 0;
        }
        return n;
    }

    /**
     * Polls 1500 rounds of 10 ms (about 15 s), idling the main looper each round so callbacks run.
     * Returns the first logged request that has the prefix and contains part; otherwise it fails
     * and lists the whole log.
     */
    private String await(String start, String part) throws Exception {
        for (int i = 0; i < 1500; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            for (String request : server.requests()) {
                if (request.startsWith(start) && request.contains(part)) {
                    return request;
                }
            }
        }
        throw new AssertionError(start + " " + part + " not in " + server.requests());
    }
}
