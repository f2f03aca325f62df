/*
 * Finishes a contact selection in one of two ways, chosen by the "addPerson" intent extra. By
 * default it sends the chosen persons to the server-side group held in the inherited personGroup;
 * otherwise it hands them back to the caller through ContactSelectionHolder. onCreate must run
 * first, because it fetches the ContactManager and reads the extras that submitPersons and the
 * search bar depend on. In group mode the screen stays open until the server answers, and it
 * closes with RESULT_OK only on success.
 */
package com.elnoren.mobile.contacts.ui;

import android.os.Bundle;
import android.view.View;

import com.elnoren.mobile.chat.util.ContactSelectionHolder;
import com.elnoren.mobile.common.ExecutorProvider;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.ContactManager;
import com.gartetor.task.TaskListener;
import com.gartetor.to.TDataList;
import com.gartetor.util.StringUtils2;
import com.gartetor.util.ToastUtils2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class AddPersonGroupMemberActivity extends BuildPersonActivity {

    private int flag = 0;
    private boolean addPersonMode = false;

    private static final int REQUEST_LIMIT = 1000;

    private static Executor executor = ExecutorProvider.getExecutor();
    private ContactManager contactService;
    private String groupId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contactService = ContactManager.getInstance(this);
        flag = getIntent().getIntExtra("falg", 0);
        addPersonMode = getIntent().getBooleanExtra("addPerson", false);
        groupId = getIntent().getStringExtra("usersGroupId");

        // Only 101 shows the search bar; any other value hides it, including 0 when the "falg"
        // extra is absent.
        if (flag == 101) {
            searchBar.setVisibility(View.VISIBLE);
        } else {
            searchBar.setVisibility(View.GONE);
        }

    }

    @Override
    protected void initViews() {
        super.initViews();

    }

    @Override
    protected void submitPersons(List<ContactPersonInfo> list) {

        if (!addPersonMode) {
            // The inherited personGroup supplies the group name and id, and the id is turned into
            // a string by appending an empty string. The listener callbacks drive the progress bar
            // and decide whether the screen closes.
            contactService.addPersonsToGroup(personGroup.getName(), personGroup.getId() + "", list,
                    new TaskListener() {

                        @Override
                        public void onPreExecute() {
                            progressBar.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onUpdateProgress(Object paramObject) {
                        }

                        @Override
                        public void onPostExecute(Object paramObject) {
                            progressBar.setVisibility(View.GONE);
                            // A null result only hides the spinner: the screen stays open and no
                            // message is shown.
                            if (paramObject == null) {
                                return;
                            }

                            TDataList result = (TDataList) paramObject;
                            // Only result code 1 closes the screen with RESULT_OK; any other code
                            // keeps it open so the user can retry.
                            if (result.getResult() == 1) {
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                String msg = result.getErrorMsg();
                                // When StringUtils2 reports the server message as empty, a fixed
                                // apology is shown instead.
                                msg = StringUtils2.isEmpty(msg) ?
                                        "抱歉，添加个人失败~~(>_<)~~，请稍后再试" : msg;
                                ToastUtils2.showToast(AddPersonGroupMemberActivity.this, msg);
                            }
                        }
                    });
        } else {
            // No request is made in add-person mode; the caller reads the list from
            // ContactSelectionHolder after RESULT_OK. The raw ArrayList cast throws
            // ClassCastException unless the list passed in really is an ArrayList.
            ContactSelectionHolder.setSelectedPersons((ArrayList) list);
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

}
