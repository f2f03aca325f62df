/*
 * Saves a signed-in user, opens the about page for that same uid, and follows its QR link into the
 * card screen. The card image is then read back with a QR decoder. The image view's bitmap is
 * copied into an ARGB int array, wrapped as a luminance source and binarized, so the assertion
 * checks the encoded text itself rather than how the image looks.
 */
package com.elnoren.mobile.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.login.personalInfo.PersonAboutActivity;
import com.elnoren.mobile.login.ui.PersonQRCodeActivity;
import com.elnoren.mobile.user.UserInfo;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** My QR card, opened from my own profile's "about me", holds the code the app's scanner opens as this user's profile. */
@RunWith(RobolectricTestRunner.class)
public class PersonQRCodeTest {

    @Test
    public void cardEncodesTheUsersProfileCode() throws Exception {
        UserInfo user = new UserInfo();
        user.setId("1001");
        user.setPuid("p1");
        user.setName("lilei");
        user.setUnitId("f1");
        user.setLoginState(1);
        // The session user's id 1001 matches the profile's uid below, which makes this the user's
        // own profile.
        LoginManager.getInstance(RuntimeEnvironment.getApplication()).saveUser(user);
        // Reached from the user's own profile page, "about me".
        UserProfile self = new UserProfile();
        self.setUid("1001");
        Bundle data = new Bundle();
        data.putSerializable("user", self);
        Intent about = new Intent(RuntimeEnvironment.getApplication(), PersonAboutActivity.class).putExtra("data", data);
        PersonAboutActivity aboutPage = Robolectric.buildActivity(PersonAboutActivity.class, about).setup().get();
        aboutPage.findViewById(R.id.tvMyQRCode).performClick();
        Intent opened = shadowOf(aboutPage).getNextStartedActivity();
        // The click only records the started intent, so the card activity is built from that
        // intent by hand.
        assertEquals(PersonQRCodeActivity.class.getName(), opened.getComponent().getClassName());
        PersonQRCodeActivity activity = Robolectric.buildActivity(PersonQRCodeActivity.class, opened).setup().get();
        // The view must hold a BitmapDrawable; any other drawable type would fail this cast.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.ivQrCode)).getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)));
        // The decoded payload is the fixed prefix userInfoQR: followed by the user id 1001.
        assertEquals("userInfoQR:1001", new QRCodeReader().decode(image).getText());
    }
}
