/*
 * Ends a rich-text edit by returning the page's message to the caller as the "Vaule" extra with
 * RESULT_OK, then closes the host activity. The message is passed on unchecked, null included.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;

@JsProtocol(value = "CLIENT_RICHEIDTOR_EDIT_DONE")
public class RichEditorEditDoneExecutor extends BaseProtocol {

    public RichEditorEditDoneExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String message) {
        Intent data = new Intent();
        data.putExtra("Vaule", message);
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }
}
