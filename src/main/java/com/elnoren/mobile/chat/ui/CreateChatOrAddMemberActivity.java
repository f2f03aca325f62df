/*
 * Has no screen of its own; onCreate does all the work and finishes. It reads the selection, adds
 * each picked department's people to list_person, then either sends the given bodies right away or
 * hands the selection to ChatCreator and finishes when its callback returns.
 */
package com.elnoren.mobile.chat.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.elnoren.mobile.chat.bean.ChatMessageBody;
import com.elnoren.mobile.chat.manager.ChatCreator;
import com.elnoren.mobile.chat.manager.ChatMessageSender;
import com.elnoren.mobile.contacts.ContactManager;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.ContactsDepartmentInfo;
import com.elnoren.mobile.contacts.SelPersonInfo;
import com.gartetor.task.TaskCallback;
import com.hyphenate.chat.EMMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Takes the picked people and departments ("selPersonInfo"): with message bodies
 * ("chatMessageBodyList") it sends them to each picked person and returns RESULT_OK; without, it
 * starts a chat with them. Departments count as the people cached for them.
 */
public class CreateChatOrAddMemberActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SelPersonInfo selection = getIntent().getParcelableExtra("selPersonInfo");
        // Nothing to send or create without a selection.
        if (selection == null) {
            finish();
            return;
        }
        // Done before both branches so department people also get the messages or join the chat.
        addDepartmentPersons(selection);
        ArrayList<ChatMessageBody> bodies = getIntent().getParcelableArrayListExtra("chatMessageBodyList");
        if (bodies != null) {
            sendBodies(selection.list_person, bodies);
            // RESULT_OK is set as soon as sendBodies returns.
            setResult(RESULT_OK);
            finish();
            return;
        }
        new ChatCreator(this, selection, new TaskCallback() {
            @Override
            public void onPostExecute(Object result) {
                // Only an Integer equal to 1 counts as success; any other result finishes with the
                // default canceled result.
                if (Integer.valueOf(1).equals(result)) {
                    setResult(RESULT_OK);
                }
                finish();
            }
        }).create();
    }

    /** Adds the cached people of each picked department (cata "16") or team (cata "17"). */
    private void addDepartmentPersons(SelPersonInfo selection) {
        ContactManager store = ContactManager.getInstance(this);
        for (ContactsDepartmentInfo dept : selection.list_dept) {
            List<ContactPersonInfo> persons = store.getPersons("16", dept.getId());
            // A department with no cached people falls back to a team of the same id; nothing is
            // deduplicated, so someone picked both directly and through a department is listed
            // twice.
            if (persons.isEmpty()) {
                persons = store.getPersons("17", dept.getId());
            }
            selection.list_person.addAll(persons);
        }
    }

    private void sendBodies(List<ContactPersonInfo> persons, List<ChatMessageBody> bodies) {
        ChatMessageSender sender = new ChatMessageSender(this);
        for (ContactPersonInfo person : persons) {
            // People without a uid cannot be addressed and are skipped.
            if (TextUtils.isEmpty(person.getUid())) {
                continue;
            }
            for (ChatMessageBody body : bodies) {
                // A new message per person and body, e.g. 3 people and 2 bodies give 6 sends.
                EMMessage message = EMMessage.createSendMessage(body.getType());
                message.addBody(body.getMessageBody());
                sender.sendMessage2(person.getUid(), false, message);
            }
        }
    }
}
