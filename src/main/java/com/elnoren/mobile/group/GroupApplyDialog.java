/*
 * Shows an alert dialog with a free-text reason field for a group passed in the arguments under
 * "group", and on OK sends the application from a background AsyncTask. The reason is URL-encoded
 * and placed with the user's uid and the group id into an API address, and the response is parsed
 * into a TData<String>. Progress and outcome go to a GroupApplyCallback: onApplyStart before the
 * request, then onApplyEnd, onApplyData and either onApplySuccess or onApplyFailed. Callers build
 * the dialog through newInstance and call setCallback before the user presses OK.
 */
package com.elnoren.mobile.group;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.gartetor.loader.TDataParser;
import com.gartetor.to.TData;
import com.gartetor.util.FileDownloader;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Applies to join a group that needs approval ("group" in the arguments): the user writes a
 * reason, and the application goes to the server.
 */
public class GroupApplyDialog extends DialogFragment {

    private GroupApplyCallback callback;

    public static GroupApplyDialog newInstance(Bundle args) {
        GroupApplyDialog dialog = new GroupApplyDialog();
        dialog.setArguments(args);
        return dialog;
    }

    public void setCallback(GroupApplyCallback callback) {
        this.callback = callback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The arguments must hold a Group under "group". It is read once here and captured by the
        // OK listener.
        final Group group = getArguments().getParcelable("group");
        final EditText reasonEdit = new EditText(getActivity());
        reasonEdit.setHint(R.string.group_apply_hint);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.group_apply_title)
                .setView(reasonEdit)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        apply(group, reasonEdit.getText().toString());
                    }
                }).create();
    }

    private void apply(final Group group, String reason) {
        String encoded;
        try {
            encoded = URLEncoder.encode(reason, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // If encoding fails, the request still goes out, with an empty reason.
            encoded = "";
        }
        final String url = ApiUrls.buildUrl("apis/group/apply", "uid", ApiUrls.getUid(getActivity()),
                "groupId", group.getId(), "reason", encoded);
        // The callback is copied at this point, so a later setCallback does not reach a request
        // that is already running. With no callback, the request still runs but its result is
        // dropped.
        final GroupApplyCallback cb = callback;
        new AsyncTask<Void, Void, TData<String>>() {
            @Override
            protected void onPreExecute() {
                if (cb != null) {
                    cb.onApplyStart();
                }
            }

            @Override
            protected TData<String> doInBackground(Void... voids) {
                return TDataParser.parseData(FileDownloader.getString(url), String.class);
            }

            @Override
            protected void onPostExecute(TData<String> data) {
                if (cb == null) {
                    return;
                }
                // onApplyEnd comes before the data and the outcome, so a progress indicator
                // started in onApplyStart can be closed first.
                cb.onApplyEnd();
                cb.onApplyData(data);
                // A result of 1 counts as success and reports data.getMsg(). Any other value
                // reports getErrorMsg().
                if (data.getResult() == 1) {
                    cb.onApplySuccess(group, data.getMsg());
                } else {
                    cb.onApplyFailed(data.getErrorMsg());
                }
            }
        }.execute();
    }

    public interface GroupApplyCallback {
        void onApplyStart();

        void onApplyEnd();

        void onApplyData(TData<String> data);

        void onApplyFailed(String s);

        void onApplySuccess(Group group, String s);
    }
}
