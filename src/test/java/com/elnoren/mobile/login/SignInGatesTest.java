/*
 * Signs in through the password screen with extra fields added to the stub's /login answer, then
 * checks three screens that behave differently by user state. An admin opens another user's
 * profile and then the freeze screen, picks a reason and an album picture, and submits against a
 * refusing and then an accepting /freezeUser; the profile's button must then flip. An uncertified
 * user who presses live gets a dialog leading to the certify page. A user whose rights answer
 * requires a phone is sent to phone binding instead of saving a note in a shared folder. Views are
 * located by visible text, and waits poll the main looper.
 */
package com.elnoren.mobile.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.TestSession;
import com.elnoren.mobile.account.LoginActivity;
import com.elnoren.mobile.login.personalInfo.PersonEmailPhoneEditActivity;
import com.elnoren.mobile.login.ui.FreezePersonActivity;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.mobile.main.ui.MainTabActivityTest;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.ui.CreateNoteActivity;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.ui.NoticeReplyEditorActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerShowSoftKeyActivity;
import com.elnoren.stub.LocalServer;
import com.gartetor.common.ImageItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The state the login answer (or the rights check after it) gives the user decides three gates:
 * an admin may freeze a user, an uncertified user is sent to certify before going live, and a user
 * who must bind a phone is asked to before saving in a shared folder.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInGatesTest {
    private LocalServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer(null);
        System.setProperty(ApiUrls.HOST_PROPERTY, server.url());
        context = RuntimeEnvironment.getApplication();
        MainTabActivityTest.bindAccountService(context);
        // Cleared so that isLoggedIn in signIn can only turn true through this login.
        LoginManager.getInstance(context).clearSession();
        TestSession.resetTapClock();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(ApiUrls.HOST_PROPERTY);
    }

    /** Password login; {@code state} is added to the user the login answer describes. */
    private void signIn(String state) throws InterruptedException {
        server.put("/passportLogin", "{\"status\":true,\"type\":1,\"url\":\"" + server.url() + "/login?uname=lilei\"}");
        // state is spliced in after fid, so it must be empty or start with a comma, as in
        // ",\"rights\":1".
        server.put("/login", "{\"result\":1,\"msg\":{\"uid\":\"1001\",\"puid\":\"p1\",\"fid\":\"f1\"" + state + "}}");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText("lilei");
        ((EditText) login.findViewById(R.id.et_password)).setText("secret");
        ((EditText) login.findViewById(R.id.et_password)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Up to 1500 passes of 50 ms, about 75 s; the assert after the loop fails the test if
        // login never completes.
        for (int i = 0; i < 1500 && !LoginManager.getInstance(context).isLoggedIn(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(LoginManager.getInstance(context).isLoggedIn());
    }

    @Test
    public void adminFreezesAUserFromTheProfileOnceTheServerAgrees() throws Exception {
        // sign_ban 0 leaves the target user unfrozen, so the profile first offers freezing.
        server.put("/userProfile", "{\"result\":1,\"msg\":{\"uid\":\"2002\",\"puid\":\"p2\",\"dept\":\"Library\",\"sign_ban\":0}}");
        server.put("/followState", "{\"result\":1,\"data\":{\"isFollower\":false,\"isFollowed\":false}}");
        signIn(",\"rights\":1");
        Intent open = new Intent(context, LoginInfoActivity.class).putExtra("uid", "2002").putExtra("puid", "p2");
        LoginInfoActivity profile = Robolectric.buildActivity(LoginInfoActivity.class, open).setup().get();
        // The found view is kept so its label can be checked again after the freeze result comes
        // back.
        View ban = waitForText(profile, context.getString(R.string.account_freeze));
        ban.performClick();
        Intent freezeIntent = shadowOf(profile).getNextStartedActivity();
        FreezePersonActivity freeze = Robolectric.buildActivity(FreezePersonActivity.class, freezeIntent).setup().get();
        ((ViewGroup) freeze.findViewById(R.id.llReportType)).getChildAt(0).performClick();
        // A RecyclerView creates its child views only during layout, so the image slots exist only
        // after this pass.
        layout(freeze);
        ((ViewGroup) freeze.findViewById(R.id.rvSelectedImage)).getChildAt(0).findViewById(R.id.ivImage).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btnAlbum).performClick();
        Intent album = shadowOf(freeze).getNextStartedActivity();
        // The album pick is simulated: a real 40 × 40 PNG is written to a temp file and returned
        // as the selectedBmp list.
        File picture = File.createTempFile("proof", ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageItem item = new ImageItem();
        item.setImagePath(picture.getPath());
        shadowOf(freeze).receiveResult(album, Activity.RESULT_OK,
                new Intent().putExtra("selectedBmp", new ArrayList<>(Collections.singletonList(item))));

        // The first submit is refused, so the screen must stay open and show the errorMsg.
        server.put("/freezeUser", "{\"result\":0,\"errorMsg\":\"not allowed\"}");
        freeze.findViewById(R.id.btnRight).performClick();
        waitForToast("not allowed");
        assertFalse(freeze.isFinishing());
        server.put("/freezeUser", "{\"result\":1}");
        freeze.findViewById(R.id.btnRight).performClick();
        waitForToast("冻结成功");
        assertTrue(freeze.isFinishing());
        // The last recorded request is the accepted submit; it must name the target puid p2 and
        // include a sign_ban field.
        String sent = server.requests().get(server.requests().size() - 1);
        assertTrue(sent, sent.startsWith("POST /freezeUser") && sent.contains("p2") && sent.contains("sign_ban"));
        // The freeze result is handed back to the profile by hand, and the same view must then
        // offer unfreezing.
        shadowOf(profile).receiveResult(freezeIntent, Activity.RESULT_OK, shadowOf(freeze).getResultIntent());
        assertEquals(context.getString(R.string.account_unfreeze), ((TextView) ban).getText().toString());
    }

    @Test
    public void uncertifiedUserIsSentToCertifyBeforeGoingLive() throws Exception {
        // isCertify 0 marks the signed-in user as uncertified.
        signIn(",\"isCertify\":0");
        Bundle args = new Bundle();
        // An empty NoticeInfo is enough for the editor to open.
        args.putParcelable("noticeInfo", new NoticeInfo());
        NoticeReplyEditorActivity editor = Robolectric.buildActivity(NoticeReplyEditorActivity.class,
                new Intent(context, NoticeReplyEditorActivity.class).putExtra("args", args)).setup().get();
        editor.findViewById(R.id.btnLive).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // find returns only shown views, so this proves the dialog's message is visible.
        assertTrue(find(dialog.getWindow().getDecorView(), "根据国家相关法律法规需【实名认证】才能开播") != null);
        find(dialog.getWindow().getDecorView(), "去认证").performClick();
        Intent certify = shadowOf(editor).getNextStartedActivity();
        assertEquals(WebAppViewerShowSoftKeyActivity.class.getName(), certify.getComponent().getClassName());
        // The certify page must load exactly the URL that ApiUrls gives for real-name
        // certification.
        assertEquals(ApiUrls.getRealNameCertifyUrl(), ((WebViewerParams) certify.getParcelableExtra("webViewerParams")).getUrl());
    }

    @Test
    public void userWhoMustBindAPhoneIsAskedBeforeSavingInASharedFolder() throws Exception {
        // mustPhone 1 in the rights answer requires the user to bind a phone.
        server.put("/apis/service/userRights", "{\"result\":1,\"data\":{\"mustPhone\":1}}");
        signIn("");
        // Waits until the rights answer has moved the phone state away from unknown before any
        // editor opens, or until the poll runs out.
        for (int i = 0; i < 1500 && PhoneBindHelper.getPhoneState(context) == PhoneBindHelper.STATE_UNKNOWN; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        NoteBook shared = new NoteBook();
        shared.setCid("nb1");
        // An opened state of 1 is what this test uses as a shared folder.
        shared.setOpenedState(1);
        // A new note in a shared folder, as a folder's "new note" opens the editor.
        CreateNoteActivity editor = Robolectric.buildActivity(CreateNoteActivity.class,
                new Intent(context, CreateNoteActivity.class).putExtra("noteBook", shared)).setup().get();
        // One second of looper time lets the editor finish setting up before input is entered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((EditText) editor.findViewById(R.id.etTitle)).setText("Minutes");
        editor.findViewById(R.id.btnRight).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(find(dialog.getWindow().getDecorView(), "应国家法规对于账号实名的要求，进行下一步操作前，请先绑定手机。") != null);
        find(dialog.getWindow().getDecorView(), "去绑定").performClick();
        Intent bind = shadowOf(editor).getNextStartedActivity();
        assertEquals(PersonEmailPhoneEditActivity.class.getName(), bind.getComponent().getClassName());
        // The bind screen must receive editType 2 in its args bundle.
        assertEquals(2, bind.getBundleExtra("args").getInt("editType"));
        // No note commit request was sent, so the dialog stopped the save.
        assertFalse(server.requests().toString().contains("/noteCommit"));
    }

    /**
     * A fixed 480 × 800 measure and layout gives the views sizes and creates list children.
     */
    private static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    /**
     * Polls up to 1500 × 50 ms for a shown view with this text, and fails the test if none
     * appears.
     */
    private static View waitForText(Activity activity, String text) throws InterruptedException {
        View found = null;
        for (int i = 0; i < 1500 && found == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            found = find(activity.getWindow().getDecorView(), text);
        }
        assertTrue(text, found != null);
        return found;
    }

    private static void waitForToast(String text) throws InterruptedException {
        // Only the latest toast is compared, so an older matching toast does not count once a
        // newer one has appeared.
        for (int i = 0; i < 1500 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /** The shown view whose text is {@code text}. */
    private static View find(View view, String text) {
        // Depth-first search. A view matches only if it is shown and is a TextView whose text is
        // exactly equal, so hidden copies are skipped. Buttons, which are TextView subclasses, can
        // match too.
        if (view.isShown() && view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
