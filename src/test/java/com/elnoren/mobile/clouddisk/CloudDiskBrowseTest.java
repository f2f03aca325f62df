/*
 * Drives the cloud disk screens against a local server. Each test registers JSON answers by path,
 * opens the file list as its launcher does, and waits for texts by polling the main looper. It
 * then acts through the view tree with taps, long presses, swipe menus and edits, and checks the
 * server's recorded requests or the intents and results the activities produced. setUp resets the
 * tap clock, starts the server, points the host property at it, saves a signed-in user and answers
 * the token and user-rights calls; tearDown undoes the server and property.
 */
package com.elnoren.mobile.clouddisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.bookshelf.imports.ImportFileInfo;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.TestSession;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.R;
import com.elnoren.mobile.clouddisk.ui.CloudChooseFolderActivity;
import com.elnoren.mobile.clouddisk.ui.CloudDetailsActivity;
import com.elnoren.mobile.clouddisk.ui.CloudEditActivity;
import com.elnoren.mobile.clouddisk.ui.CloudFileBatchEditActivity;
import com.elnoren.mobile.clouddisk.ui.CloudFileListActivity;
import com.elnoren.mobile.clouddisk.ui.CloudSearchActivity;
import com.elnoren.mobile.clouddisk.ui.UploadListActivity;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.stub.LocalServer;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuLayout;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The cloud disk browser, opened by its own launcher, signs in to the disk (token, then user
 * rights) and lists the signed-in user's files from the server.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudDiskBrowseTest {

    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        // Cleared before any tap so that this test's first tap is not read as a double tap.
        TestSession.resetTapClock();
        server = new LocalServer(null);
        System.setProperty(ApiUrls.HOST_PROPERTY, server.url());
        UserInfo user = new UserInfo();
        user.setId("1001");
        user.setPuid("2002");
        user.setName("alice");
        user.setLoginState(1);
        // Saves user 1001 with puid 2002 and login state 1. The listing and search requests below
        // are expected to carry this puid as puid=2002.
        LoginManager.getInstance(RuntimeEnvironment.getApplication()).saveUser(user);
        // Answers for the disk sign-in: a token of t1, then user rights with result true and no
        // super-admin flag.
        server.put("/api/token/uservalidate", "{\"_token\":\"t1\"}");
        server.put("/api/share/userauth", "{\"result\":true,\"data\":{\"isSuperAdmin\":false}}");
    }

    @After
    public void tearDown() {
        server.stop();
        // Cleared so the host setting does not carry over into later tests in the same JVM.
        System.clearProperty(ApiUrls.HOST_PROPERTY);
    }

    @Test
    public void listsTheUsersFiles() throws Exception {
        server.put("/api/getMyDirAndFiles", "{\"result\":true,\"data\":["
                + "{\"resid\":\"1\",\"name\":\"Lecture notes\",\"isfile\":false},"
                + "{\"resid\":\"2\",\"name\":\"slides.pdf\",\"isfile\":true,\"suffix\":\"pdf\",\"size\":\"1024\"}]}");
        Activity disk = openDisk();

        // Waits for the file row, then checks that the folder row was shown too and that the
        // listing request carried the user's puid.
        List<String> texts = waitForText(disk, "slides.pdf");
        assertTrue(texts.toString(), texts.contains("Lecture notes"));
        assertTrue(server.requests().toString(),
                server.requests().toString().contains("getMyDirAndFiles?puid=2002"));
    }

    @Test
    public void aFolderOpensItsFilesAndAFileItsDetails() throws Exception {
        server.put("/api/getMyDirAndFiles", "{\"result\":true,\"data\":["
                + "{\"resid\":\"1\",\"name\":\"Lecture notes\",\"isfile\":false}]}");
        Activity disk = openDisk();
        waitForText(disk, "Lecture notes");

        // The answer for the same path is replaced before the folder tap, so the folder's listing
        // shows week1.pdf. That request must carry fldid=1, the folder's resid.
        server.put("/api/getMyDirAndFiles", "{\"result\":true,\"data\":["
                + "{\"resid\":\"2\",\"name\":\"week1.pdf\",\"isfile\":true,\"suffix\":\"pdf\"}]}");
        row(disk.getWindow().getDecorView(), "Lecture notes").performClick();
        waitForText(disk, "week1.pdf");
        assertTrue(server.requests().toString(), server.requests().toString().contains("fldid=1"));

        row(disk.getWindow().getDecorView(), "week1.pdf").performClick();
        // Tapping a file row starts CloudDetailsActivity with the file as the cloudFile
        // parcelable.
        Intent details = shadowOf(disk).getNextStartedActivity();
        assertEquals(CloudDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("week1.pdf", ((CloudDiskFile1) details.getParcelableExtra("cloudFile")).getName());
    }

    /** The personal cloud's root: old.pdf (resid 2) and draft.pdf (resid 3). */
    private static final String TWO_FILES = "{\"result\":true,\"data\":["
            + "{\"resid\":\"2\",\"puid\":\"2002\",\"name\":\"old.pdf\",\"isfile\":true,\"size\":\"10\"},"
            + "{\"resid\":\"3\",\"puid\":\"2002\",\"name\":\"draft.pdf\",\"isfile\":true,\"size\":\"10\"}]}";

    @Test
    public void swipeMenuDeletesRenamesAndMoves() throws Exception {
        server.put("/api/getMyDirAndFiles", TWO_FILES);
        server.put("/api/delres", "{\"result\":true}");
        server.put("/personalRename", "{\"result\":1}");
        Activity disk = openDisk();
        waitForText(disk, "old.pdf");

        // Opens the delete entry of old.pdf's swipe menu, then confirms in the latest dialog by
        // tapping the row that shows the app's delete string.
        swipeMenu(disk, "old.pdf", "删除").performClick();
        row(ShadowDialog.getLatestDialog().getWindow().getDecorView(), disk.getString(R.string.delete)).performClick();
        List<String> texts = waitForText(disk, "draft.pdf");
        // Each waitForText call runs at least one 50 ms round even when draft.pdf is already
        // shown. This loop keeps calling it, up to 1500 times, until old.pdf is gone from the
        // list.
        for (int i = 0; i < 1500 && texts.contains("old.pdf"); i++) {
            texts = waitForText(disk, "draft.pdf");
        }
        assertFalse(texts.toString(), texts.contains("old.pdf"));
        assertTrue(server.requests().toString(), server.requests().toString().contains("POST /api/delres"));

        swipeMenu(disk, "draft.pdf", "重命名").performClick();
        Intent edit = shadowOf(disk).getNextStartedActivity();
        assertEquals(CloudEditActivity.class.getName(), edit.getComponent().getClassName());
        // The editor is built from the intent the rename entry started. It shows the name without
        // its extension, so "draft" is edited to "final" and the sent rename carries final.pdf.
        Activity editor = Robolectric.buildActivity(CloudEditActivity.class, edit).setup().get();
        EditText name = editor.findViewById(R.id.editFileName);
        assertEquals("draft", name.getText().toString());
        name.setText("final");
        editor.findViewById(R.id.btnRight).performClick();
        // Polls in 50 ms steps, up to 1500 rounds or about 75 s, until a rename request has been
        // recorded.
        for (int i = 0; i < 1500 && !server.requests().toString().contains("personalRename"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String sent = server.requests().toString();
        assertTrue(sent, sent.contains("POST /personalRename"));
        assertTrue(sent, sent.contains("final.pdf"));

        // Move: the folder picker lists the folders and moves the file into the one tapped.
        swipeMenu(disk, "draft.pdf", "移动").performClick();
        Intent move = shadowOf(disk).getNextStartedActivity();
        // These answers are set after the move entry's intent is taken but before the picker is
        // built, so the picker's folder listing shows only Archive, resid 8.
        server.put("/api/getMyDirAndFiles", "{\"result\":true,\"data\":["
                + "{\"resid\":\"8\",\"puid\":\"2002\",\"name\":\"Archive\",\"isfile\":false}]}");
        server.put("/api/moveres", "{\"result\":true,\"data\":[]}");
        Activity picker = Robolectric.buildActivity(CloudChooseFolderActivity.class, move).setup().get();
        waitForText(picker, "Archive");
        row(picker.getWindow().getDecorView(), "Archive").performClick();
        for (int i = 0; i < 1500 && !server.requests().toString().contains("moveres"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        sent = server.requests().toString();
        // The move request must name target folder 8 and draft.pdf's resid 3.
        assertTrue(sent, sent.contains("POST /api/moveres") && sent.contains("folderid=8") && sent.contains("resids=3"));
    }

    @Test
    public void aLongPressEditsTheListInBatchAndDeletesTheSelectedFiles() throws Exception {
        server.put("/api/getMyDirAndFiles", TWO_FILES);
        server.put("/api/delres", "{\"result\":true}");
        Activity disk = openDisk();
        waitForText(disk, "old.pdf");
        // A long press on a row starts CloudFileBatchEditActivity, which is then built from that
        // started intent.
        row(disk.getWindow().getDecorView(), "old.pdf").performLongClick();
        Activity batch = Robolectric.buildActivity(CloudFileBatchEditActivity.class, shadowOf(disk).getNextStartedActivity()).setup().get();
        // Waits for draft.pdf, then checks that old.pdf is listed as well.
        assertTrue(waitForText(batch, "draft.pdf").contains("old.pdf"));
        // After the btnLeft2 tap and the draft.pdf tap, only old.pdf ends up deleted: the request
        // check below wants resids=2 and not resids=3. The tap clock is reset between taps so each
        // one counts as a single tap.
        batch.findViewById(R.id.btnLeft2).performClick();
        TestSession.resetTapClock();
        shadowOf(Looper.getMainLooper()).idle();
        row(batch.getWindow().getDecorView(), "draft.pdf").performClick();
        TestSession.resetTapClock();
        batch.findViewById(R.id.tv_delete).performClick();
        // Waits up to 1500 rounds of 10 ms for the batch screen to finish after the delete. Its
        // result code must then be RESULT_OK.
        for (int i = 0; i < 1500 && !batch.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String sent = server.requests().toString();
        assertTrue(sent, sent.contains("resids=2") && !sent.contains("resids=3"));
        assertEquals(Activity.RESULT_OK, shadowOf(batch).getResultCode());
    }

    @Test
    public void theSearchBarFindsFilesByName() throws Exception {
        server.put("/api/getMyDirAndFiles", "{\"result\":true,\"data\":[]}");
        server.put("/personalSearch", "{\"result\":true,\"data\":["
                + "{\"resid\":\"4\",\"puid\":\"2002\",\"name\":\"plan 2027.doc\",\"isfile\":true,\"size\":\"10\"}]}");
        Activity disk = openDisk();
        // Waits for an empty string, so any shown TextView with no text ends the wait. Otherwise
        // the wait runs all 1500 rounds.
        waitForText(disk, "");
        // The first child of the list's recycler view is the search bar, and a click on it starts
        // CloudSearchActivity.
        View searchBar = disk.findViewById(R.id.recycler_view);
        ((ViewGroup) searchBar).getChildAt(0).performClick();
        Intent search = shadowOf(disk).getNextStartedActivity();
        Activity searching = Robolectric.buildActivity(CloudSearchActivity.class, search).setup().get();
        EditText box = searching.findViewById(R.id.et_search);
        box.setText("plan");
        // Fires the keyboard's search action on the typed text. The request must then carry
        // puid=2002 and text=plan.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        waitForText(searching, "plan 2027.doc");
        assertTrue(server.requests().toString(), server.requests().toString().contains("personalSearch?puid=2002&text=plan"));
    }

    @Test
    public void pickedFilesGoBackToTheScreenThatAsked() throws Exception {
        server.put("/api/getMyDirAndFiles", "{\"result\":true,\"data\":["
                + "{\"resid\":\"2\",\"puid\":\"2002\",\"name\":\"plan.doc\",\"isfile\":true,\"size\":\"10\"}]}");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // Opens the list in pick mode for a bare caller activity. The list is built from the
        // intent the caller started, so its result belongs to that caller.
        CloudFileListActivity.launchEditMode(caller, 1, 0, 55);
        Activity disk = Robolectric.buildActivity(CloudFileListActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        waitForText(disk, "plan.doc");

        row(disk.getWindow().getDecorView(), "plan.doc").performClick();
        // Pressing back after tapping plan.doc sets a result whose data bundle holds the picked
        // files under selectedCloudList.
        disk.onBackPressed();
        Intent result = shadowOf(disk).getResultIntent();
        List<CloudDiskFile1> picked = result.getBundleExtra("data").getParcelableArrayList("selectedCloudList");
        assertEquals("plan.doc", picked.get(0).getName());
    }

    @Test
    public void aLocalFileIsCheckedThenUploaded() throws Exception {
        // Answers the token request the upload screen makes, with token t2.
        server.put("/cloudDiskToken", "{\"result\":true,\"_token\":\"t2\"}");
        // Code -1: the server does not have these bytes yet, so they are sent.
        server.put("/cloudDiskCheck", "{\"code\":-1}");
        server.put("/cloudDiskUpload", "{\"result\":true,\"data\":{\"resid\":\"9\",\"name\":\"notes.txt\",\"isfile\":true}}");
        File local = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.txt");
        // A small local file in the app's cache. Its text must appear in the recorded upload
        // request.
        Files.write(local.toPath(), "week one".getBytes("UTF-8"));
        ArrayList<File> files = new ArrayList<>();
        // The file is passed as an ArrayList holding one ImportFileInfo under selectFile, with
        // target folder 5.
        files.add(new ImportFileInfo(local.getPath()));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UploadListActivity.class);
        intent.putExtra("selectFile", files);
        intent.putExtra("folderId", "5");
        Activity upload = Robolectric.buildActivity(UploadListActivity.class, intent).setup().get();

        // Polls in 50 ms steps until the upload screen finishes by itself. Its result intent must
        // then list notes.txt under data.
        for (int i = 0; i < 1500 && !upload.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<CloudDiskFile1> sent = shadowOf(upload).getResultIntent().getParcelableArrayListExtra("data");
        assertEquals("notes.txt", sent.get(0).getName());
        String requests = server.requests().toString();
        assertTrue(requests, requests.contains("POST /cloudDiskUpload") && requests.contains("week one"));
    }

    /** Swipes the row that shows text open and gives the menu entry named menu. */
    static View swipeMenu(Activity activity, String text, String menu) {
        // A tap within 500 ms of the last one counts as a double tap.
        View swiped = row(activity.getWindow().getDecorView(), text);
        // Climbs from the matched row up to the enclosing SwipeMenuLayout, which holds the menu
        // entries.
        while (!(swiped instanceof SwipeMenuLayout)) {
            swiped = (View) swiped.getParent();
        }
        ((SwipeMenuLayout) swiped).smoothOpenRightMenu(0);
        // Advancing the clock one second lets the menu's opening scroll run. computeScroll then
        // applies the scroll position before the menu entry is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        swiped.computeScroll();
        return row(swiped, menu);
    }

    /** The user's own cloud disk as the resource list's 云盘 entry (ResourceOpener) opens it. */
    static Activity openDisk() {
        Bundle args = new Bundle();
        args.putInt("editMode", 0);
        // Intent shaped as the launcher builds it: an args bundle holding editMode 0.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CloudFileListActivity.class).putExtra("args", args);
        return Robolectric.buildActivity(CloudFileListActivity.class, intent).setup().get();
    }

    /** The clickable view (the view or its nearest clickable parent) that shows text. */
    static View row(View view, String text) {
        // The text must match exactly. From the match it climbs through the parents and returns
        // the first view with a click listener, which may be the TextView itself.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            for (View row = view; row != null; row = row.getParent() instanceof View ? (View) row.getParent() : null) {
                if (row.hasOnClickListeners()) {
                    return row;
                }
            }
        }
        // The search runs depth-first in child order, so the first match in layout order wins. A
        // matching TextView with no clickable ancestor does not end the search; the search goes on
        // into the other views and returns null if none is found.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = row(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Polls in 50 ms steps, up to 1500 rounds or about 75 s. Each round idles the main looper and
     * collects the shown texts again, and the loop stops once text is among them. It returns the
     * last collection whether or not text appeared, so a caller can assert on it.
     */
    static List<String> waitForText(Activity activity, String text) throws InterruptedException {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < 1500 && !texts.contains(text); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            texts.clear();
            collect(activity.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    /**
     * Adds the text of each shown TextView in depth-first order. A hidden view's children are
     * still visited, but isShown is false for them too, so they add nothing.
     */
    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
