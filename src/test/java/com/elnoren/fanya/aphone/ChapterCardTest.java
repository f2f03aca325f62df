/*
 * Drives the chapter pager end to end under Robolectric. It saves a logged-in user and publishes a
 * two-chapter course, its class and the chosen chapter through the holders' static fields. It then
 * launches the pager, finds the card on screen and checks the URL its web view loaded. Bridge
 * notifications follow: a play request starts the video player, an unknown name starts nothing,
 * and an account request answers the page with a javascript: URL. tearDown clears the host
 * property and static holders so later tests do not see this state.
 */
package com.elnoren.fanya.aphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.elnoren.fanya.aphone.ui.chapter.CardContentFragment;
import com.elnoren.fanya.aphone.ui.chapter.ChapterHolder;
import com.elnoren.fanya.aphone.ui.chapter.KnowledgePagerActivity;
import com.elnoren.fanya.aphone.view.CardWebView;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.CourseHolder;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.fanya.aphone.ui.chapter.ChapterHelper;
import com.elnoren.fanya.aphone.ui.video.VideoPlayerActicity;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.user.UserInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The chapter pager shows each chapter as a card page whose JS bridge reaches the app's handlers. */
@RunWith(RobolectricTestRunner.class)
public class ChapterCardTest {

    @After
    public void tearDown() {
        System.clearProperty(ApiUrls.HOST_PROPERTY);
        CourseHolder.course = null;
        CourseHolder.clazz = null;
        ChapterHolder.chapterId = null;
    }

    @Test
    public void cardPageDispatchesBridgeNotifications() {
        // Chapter URLs are built against this host, which the prefix assertion below checks.
        System.setProperty(ApiUrls.HOST_PROPERTY, "http://127.0.0.1:1");
        UserInfo user = new UserInfo();
        user.setId("1001");
        user.setPuid("2002");
        user.setLoginState(1);
        LoginManager.getInstance(RuntimeEnvironment.getApplication()).saveUser(user);
        Course course = new Course();
        course.id = "c1";
        course.chapterList = new ArrayList<>();
        for (String id : new String[]{"k1", "k2"}) {
            Knowledge chapter = new Knowledge();
            chapter.id = id;
            chapter.name = "Chapter " + id;
            course.chapterList.add(chapter);
        }
        Clazz clazz = new Clazz();
        clazz.id = "11";
        CourseHolder.course = course;
        CourseHolder.clazz = clazz;
        // Selects the second chapter; it reappears as knowledgeId in the card URL and in the video
        // intent.
        ChapterHolder.chapterId = "k2";

        KnowledgePagerActivity activity = Robolectric.buildActivity(KnowledgePagerActivity.class,
                new Intent().putExtra("from", "student")).setup().get();
        // Runs queued main-thread work so the pager's fragments attach and the card loads its
        // page.
        shadowOf(Looper.getMainLooper()).idle();
        CardContentFragment card = null;
        // The pager's host fragment is the first one. Among its child cards, the one with its menu
        // visible is the page on screen. If none matches, card stays null and the test fails
        // below.
        for (Fragment f : activity.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments()) {
            if (f.isMenuVisible()) {
                card = (CardContentFragment) f;
            }
        }
        CardWebView webView = card.getView().findViewById(com.elnoren.mobile.R.id.wvCard);
        String url = shadowOf(webView).getLastLoadedUrl();
        // The IDs come from the course, class, chosen chapter and the saved user's puid.
        assertTrue(url, url.startsWith("http://127.0.0.1:1/course/chapter?courseId=c1&clazzId=11&knowledgeId=k2&puid=2002"));
        assertTrue(url, url.endsWith("&num=0&from=student"));

        // The page asks the app to play a video, then for the account; a name no handler knows is dropped.
        card.new JsInterfaceBridge().postNotification("CLIENT_PLAY_VIDEO", "{\"objectid\":\"v1\",\"mid\":\"m1\"}");
        card.new JsInterfaceBridge().postNotification("CLIENT_UNKNOWN", "{}");
        // Idling runs any work the bridge calls queued on the main looper before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActicity.class.getName(), video.getComponent().getClassName());
        assertEquals("k2", video.getStringExtra("knowledgeId"));
        // The played video's details are stored under its object ID and chapter ID.
        assertEquals("v1", ChapterHelper.loadVideoBean("v1", "k2").getObjectid());
        // Only the one video start was queued, so the unknown name started nothing.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        card.new JsInterfaceBridge().postNotification("CLIENT_GET_ACCOUNT", "");
        shadowOf(Looper.getMainLooper()).idle();
        // The reply is a javascript: URL loaded into the same web view, passing the account JSON
        // to jsBridge.trigger.
        assertTrue(shadowOf(webView).getLastLoadedUrl(), shadowOf(webView).getLastLoadedUrl().startsWith("javascript:jsBridge.trigger('CLIENT_ACCOUNT', {\"puid\":\"2002\""));
    }
}
