/*
 * Drives WXPayEntryActivity with three responses packed by the WeChat open SDK's MMessageActV2,
 * then counts the PayEvent objects the activity posts on the default EventBus. The test registers
 * itself as a subscriber and sends three answers in order: a cancelled pay response, a SendAuth
 * login response and a successful pay response. It expects two events, failure then success.
 * answer() turns each response into a Bundle, lets MMessageActV2 start the activity under
 * Robolectric, takes the recorded intent, adds the token extra and creates the activity from it.
 */
package com.elnoren.mobile.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.pay.event.PayEvent;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** WeChat's answers, sent the way the WeChat app sends them: only a pay answer posts its result. */
@RunWith(RobolectricTestRunner.class)
public class WXPayEntryTest {
    /**
     * Filled by onPay in the order the events are posted.
     */
    private final List<PayEvent> events = new ArrayList<>();

    /**
     * With EventBus's default POSTING mode this runs on the posting thread with no queueing.
     */
    @Subscribe
    public void onPay(PayEvent event) {
        events.add(event);
    }

    @Test
    public void payAnswerPostsItsResultAndCloses() {
        // Registration must come before the first answer. The finally block unregisters even when
        // an answer throws, so no later test on the shared default bus delivers into this list.
        EventBus.getDefault().register(this);
        try {
            PayResp cancelled = new PayResp();
            cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
            // True means the activity called finish() while handling the answer in create().
            assertTrue(answer(cancelled).isFinishing());
            // This is not a pay response; the size check of 2 below shows it posts nothing.
            answer(new SendAuth.Resp());
            PayResp paid = new PayResp();
            paid.errCode = BaseResp.ErrCode.ERR_OK;
            answer(paid);
        } finally {
            EventBus.getDefault().unregister(this);
        }
        assertEquals(2, events.size());
        assertFalse(events.get(0).success);
        assertTrue(events.get(1).success);
    }

    /**
     * Sends one response as WeChat would and returns the activity after onCreate has handled it.
     */
    private static WXPayEntryActivity answer(BaseResp resp) {
        Application app = RuntimeEnvironment.getApplication();
        Bundle bundle = new Bundle();
        // Writes the response's fields, including its type, into the bundle the activity reads
        // back.
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        // Under Robolectric the activity is not launched here; the shadow application only records
        // the intent.
        MMessageActV2.send(app, args);
        // The WeChat app marks its answers with this token.
        Intent intent = shadowOf(app).getNextStartedActivity().putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        // create() runs onCreate with this intent; get() returns the instance without resuming it.
        return Robolectric.buildActivity(WXPayEntryActivity.class, intent).create().get();
    }
}
