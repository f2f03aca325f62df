/*
 * Shows a person's about page from the "data" extra and hands the person back to the caller when
 * the screen finishes. onCreate quits at once when "data" or its "user" is missing; otherwise it
 * fills the title bar, the name, the own-page QR-code entry and the statistics. finish is
 * overridden so that the back button and any other finish both return RESULT_OK with the profile,
 * as long as onCreate got as far as reading the user.
 */
package com.elnoren.mobile.login.personalInfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppBaseActivity;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.login.ui.PersonQRCodeActivity;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.gartetor.util.StringUtils2;

/**
 * "About him/her": a person's name and activity counts, from the "data" bundle ("user",
 * "userFlowerData", "activityTitle", "isShowTopBar"); on the user's own page also the way to "my
 * QR code". On leaving, the profile goes back as
 * "userProfile" in the "args" bundle.
 */
public class PersonAboutActivity extends AppBaseActivity {

    private UserProfile user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_about);
        Bundle data = getIntent().getBundleExtra("data");
        // Returning right after finish() keeps the rest of onCreate from running with a null user.
        // That finish sets no result, since user is still null.
        if (data == null || data.getSerializable("user") == null) {
            finish();
            return;
        }
        user = (UserProfile) data.getSerializable("user");
        findViewById(R.id.rlTitleBar).setVisibility(data.getBoolean("isShowTopBar") ? View.VISIBLE : View.GONE);
        ((TextView) findViewById(R.id.tvTitle)).setText(data.getString("activityTitle"));
        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tvName)).setText(user.getName());
        // On the user's own page: 我的二维码.
        if (StringUtils2.isEqual(user.getUid(), LoginManager.getInstance(this).getCurrentUserId())) {
            View myQRCode = findViewById(R.id.tvMyQRCode);
            myQRCode.setVisibility(View.VISIBLE);
            myQRCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(PersonAboutActivity.this, PersonQRCodeActivity.class));
                }
            });
        }
        // Optional: without "userFlowerData" the statistics view keeps what the layout gives it.
        // Only the count is bound, with null as the second argument.
        UserFlower flower = data.getParcelable("userFlowerData");
        if (flower != null) {
            ((StatisUserDataView) findViewById(R.id.vStatis)).bindData(flower.getCount(), null);
        }
    }

    @Override
    public void finish() {
        // user is null only when onCreate ended early; then no result is set, and the caller gets
        // the default RESULT_CANCELED.
        if (user != null) {
            Bundle args = new Bundle();
            args.putSerializable("userProfile", user);
            Intent intent = new Intent();
            intent.putExtra("args", args);
            // The result is set before super.finish(), because a result set after it would not
            // reach the caller.
            setResult(RESULT_OK, intent);
        }
        super.finish();
    }
}
