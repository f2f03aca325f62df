/*
 * Forwards a rich-editor menu request from the page as a RichEditorMenuEvent on the default
 * EventBus. The event carries the host activity and the raw message. Subscribers handle it, and no
 * reply goes back to the page.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;

import com.elnoren.mobile.editor.event.RichEditorMenuEvent;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;

import org.greenrobot.eventbus.EventBus;

@JsProtocol(value = "CLIENT_RICHEIDTOR_EDIT_MENU")
public class RichEditorEditMenuExecutor extends BaseProtocol {

    public RichEditorEditMenuExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String resInfo) {
        RichEditorMenuEvent event = new RichEditorMenuEvent(activity, resInfo);
        EventBus.getDefault().post(event);
    }

}
