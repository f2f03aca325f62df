// Stand-in for umeng analytics: records nothing and sends nothing outside the process.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public static void onEvent(Context context, String eventId) {
    }
}
