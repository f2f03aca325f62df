/*
 * Sends the selected people to the server as members of a course class and closes once the reply
 * arrives. start passes the class, course, verification flag and member type as extras. onCreate
 * reads them, takes the people from ContactSelectionHolder and builds a message field with a
 * confirm button. Without verification it submits at once with an empty message; with verification
 * the user's trimmed text is sent. submit builds a multipart form and posts it on a background
 * task; result 1 sets RESULT_OK, and any other result leaves the result unset.
 */
package com.elnoren.mobile.contacts.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.chat.util.ContactSelectionHolder;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.gartetor.loader.TDataParser;
import com.gartetor.to.TData;
import com.gartetor.util.FileDownloader;
import com.gartetor.util.ToastUtils2;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.List;

/**
 * Adds the people in ContactSelectionHolder to a course class. With verification the user first
 * types a message that goes with the request. Returns RESULT_OK when the server accepted.
 */
public class AddCourseStudentDialogActivity extends Activity {

    private String classId;
    private String courseId;
    private boolean needVerification;
    private int memberType;
    private List<ContactPersonInfo> persons;

    /**
     * Opened for a result, so the caller's onActivityResult gets RESULT_OK only when the server
     * answered 1.
     */
    public static void start(Activity activity, String classId, String courseId, boolean needVerification,
                             int memberType, int requestCode) {
        Intent intent = new Intent(activity, AddCourseStudentDialogActivity.class);
        intent.putExtra("classId", classId);
        intent.putExtra("courseId", courseId);
        intent.putExtra("needVerification", needVerification);
        intent.putExtra("memberType", memberType);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        classId = getIntent().getStringExtra("classId");
        courseId = getIntent().getStringExtra("courseId");
        needVerification = getIntent().getBooleanExtra("needVerification", false);
        // memberType is 0 when the extra is absent.
        memberType = getIntent().getIntExtra("memberType", 0);
        persons = ContactSelectionHolder.getSelectedPersons(true);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // The padding is in raw pixels and is not scaled by screen density.
        layout.setPadding(32, 32, 32, 32);
        final EditText messageEdit = new EditText(this);
        messageEdit.setHint("验证信息");
        layout.addView(messageEdit);
        Button sendButton = new Button(this);
        sendButton.setText("确定");
        sendButton.setOnClickListener(v -> submit(messageEdit.getText().toString().trim()));
        layout.addView(sendButton);
        setContentView(layout);
        // The layout is already set at this point, so the screen stays visible while the automatic
        // submit runs.
        if (!needVerification) {
            submit("");
        }
    }

    private void submit(String msgContent) {
        // With no one to send or no course, the activity closes with no result set, so the caller
        // sees RESULT_CANCELED.
        if (persons == null || persons.isEmpty() || TextUtils.isEmpty(courseId)) {
            finish();
            return;
        }
        try {
            JSONArray array = new JSONArray();
            for (ContactPersonInfo person : persons) {
                // People without a puid are left out; if that removes everyone, an empty array is
                // still posted.
                if (TextUtils.isEmpty(person.getPuid())) {
                    continue;
                }
                JSONObject userInfo = new JSONObject();
                // The server's uid field carries the person's puid, not the uid.
                userInfo.put("uid", person.getPuid());
                userInfo.put("uname", person.getUname());
                userInfo.put("name", person.getName());
                userInfo.put("email", person.getEmail());
                userInfo.put("phone", person.getPhone());
                array.put(userInfo);
            }
            JSONObject memberInfo = new JSONObject();
            // The array is wrapped in an object, so the memberInfo part holds text shaped like
            // {"memberInfo":[{...}]}.
            memberInfo.put("memberInfo", array);
            Charset utf8 = Charset.forName("UTF-8");
            final MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            entity.addPart("classId", new StringBody(classId, utf8));
            entity.addPart("courseId", new StringBody(courseId, utf8));
            // Numbers and flags are sent as text, e.g. memberType 2 becomes "2" and a true flag
            // becomes "true".
            entity.addPart("memberType", new StringBody(memberType + "", utf8));
            entity.addPart("needVerification", new StringBody(needVerification + "", utf8));
            if (needVerification) {
                // The message part is added only with verification, which is also the case that
                // picks the verification URL below.
                entity.addPart("msgContent", new StringBody(msgContent, utf8));
            }
            entity.addPart("memberInfo", new StringBody(memberInfo.toString(), utf8));
            final String url = needVerification ? ApiUrls.getCourseMemberVerifyUrl() : ApiUrls.getCourseMemberAddUrl();
            new AsyncTask<Void, Void, TData<String>>() {
                @Override
                protected TData<String> doInBackground(Void... voids) {
                    return TDataParser.parseData(FileDownloader.post(url, entity), String.class);
                }

                @Override
                protected void onPostExecute(TData<String> result) {
                    // Any other result shows the server's message if there is one, and the
                    // activity closes either way.
                    if (result.getResult() == 1) {
                        setResult(RESULT_OK);
                    } else if (!TextUtils.isEmpty(result.getErrorMsg())) {
                        ToastUtils2.showToast(AddCourseStudentDialogActivity.this, result.getErrorMsg());
                    }
                    finish();
                }
            }.execute();
        } catch (Exception e) {
            e.printStackTrace();
            // If building the request fails, the activity closes without a result.
            finish();
        }
    }
}
