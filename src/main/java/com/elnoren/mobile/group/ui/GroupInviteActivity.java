/*
 * Sends one invite request and has no screen of its own. onCreate gathers the selected contacts'
 * uids, posts them on a background AsyncTask and finishes when the answer arrives. It closes at
 * once when the group or the selection is missing. On result 1 it sets RESULT_OK; on failure it
 * shows the server's error, if there is one, and finishes with the default result.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.chat.util.ContactSelectionHolder;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.group.Group;
import com.gartetor.loader.TDataParser;
import com.gartetor.to.TData;
import com.gartetor.util.FileDownloader;
import com.gartetor.util.ToastUtils2;

import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * Invites the people in ContactSelectionHolder to the group in the "args" Bundle ("groupInfo"),
 * then returns RESULT_OK when the server accepted.
 */
public class GroupInviteActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getIntent().getBundleExtra("args");
        Group group = args == null ? null : (Group) args.getParcelable("groupInfo");
        List<ContactPersonInfo> persons = ContactSelectionHolder.getSelectedPersons(true);
        if (group == null || persons == null || persons.isEmpty()) {
            finish();
            return;
        }
        // Blank uids are skipped and the rest are joined with commas, so uids "a", "" and "c" give
        // "a,c". If every uid is blank, an empty string is still posted.
        StringBuilder uids = new StringBuilder();
        for (ContactPersonInfo person : persons) {
            if (TextUtils.isEmpty(person.getUid())) {
                continue;
            }
            if (uids.length() > 0) {
                uids.append(',');
            }
            uids.append(person.getUid());
        }
        final String url = ApiUrls.getGroupInviteMembersUrl(group.getId());
        final List<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("uids", uids.toString()));
        new AsyncTask<Void, Void, TData<String>>() {
            @Override
            protected TData<String> doInBackground(Void... voids) {
                // Runs off the main thread. The POST response is parsed into a TData, and
                // onPostExecute treats result 1 as success.
                return TDataParser.parseData(FileDownloader.post(url, params), String.class);
            }

            @Override
            protected void onPostExecute(TData<String> result) {
                if (result.getResult() == 1) {
                    setResult(RESULT_OK);
                } else if (!TextUtils.isEmpty(result.getErrorMsg())) {
                    ToastUtils2.showToast(GroupInviteActivity.this, result.getErrorMsg());
                }
                finish();
            }
        }.execute();
    }
}
