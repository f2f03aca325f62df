/*
 * Builds a three-field form in code, posts the entered values with the caller's RedPaperParam to
 * the red-packet endpoint, and turns a successful reply into an attachment for the caller. The
 * send button is disabled while the request runs and re-enabled when the reply arrives, so a
 * second request cannot be started meanwhile. The only check made here is that amount and count
 * are not empty. The server decides whether the values are acceptable, and its error text is shown
 * on failure.
 */
package com.elnoren.mobile.chat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;
import com.elnoren.mobile.chat.AttRedPacket;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.redpaper.RedPaperParam;
import com.gartetor.common.JsonParser;
import com.gartetor.task.JsonPostTask;
import com.gartetor.task.TaskCallback;
import com.gartetor.to.TMsg;
import com.gartetor.util.ToastUtils2;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends a red packet to go with a note, notice or reply: the user enters the total amount, the
 * number of packets and a greeting, and the server creates the packet. It answers with the
 * packet's id only once the packet is paid; nothing is attached otherwise.
 * <p>
 * Extras: "attachs" the RedPaperParam naming what the packet belongs to (its stype).
 * Result (RESULT_OK): "attachment" an Attachment of type 19 holding the packet.
 */
public class RedPacketSendActivity extends BaseActivity2 {

    private EditText amountEdit;
    private EditText countEdit;
    private EditText greetingEdit;
    private Button sendButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(createContentView());
    }

    private View createContentView() {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        amountEdit = new EditText(this);
        amountEdit.setHint(R.string.red_packet_amount);
        // The amount accepts decimals, while the count field takes whole digits only.
        amountEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        root.addView(amountEdit);
        countEdit = new EditText(this);
        countEdit.setHint(R.string.red_packet_count);
        countEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        root.addView(countEdit);
        greetingEdit = new EditText(this);
        greetingEdit.setHint(R.string.red_packet_greeting);
        root.addView(greetingEdit);
        sendButton = new Button(this);
        sendButton.setText(R.string.red_packet_send);
        sendButton.setGravity(Gravity.CENTER);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendRedPacket();
            }
        });
        root.addView(sendButton);
        return root;
    }

    private void sendRedPacket() {
        String amount = amountEdit.getText().toString().trim();
        String count = countEdit.getText().toString().trim();
        // The greeting may be empty. Only amount and count must be filled before any request is
        // made.
        if (TextUtils.isEmpty(amount) || TextUtils.isEmpty(count)) {
            ToastUtils2.showToast(this, getString(R.string.red_packet_input_tip));
            return;
        }
        // This is null when the caller passed no extra, and the attachs field is then sent as an
        // empty string.
        RedPaperParam param = (RedPaperParam) getIntent().getSerializableExtra("attachs");
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("puid", ApiUrls.getPuid(this)));
        params.add(new BasicNameValuePair("money", amount));
        params.add(new BasicNameValuePair("count", count));
        params.add(new BasicNameValuePair("greeting", greetingEdit.getText().toString().trim()));
        params.add(new BasicNameValuePair("attachs", param == null ? "" : JsonParser.getInstance().toJson(param)));
        // Disabled before the task starts. The callback re-enables it before handling the reply,
        // unless the screen is already finishing.
        sendButton.setEnabled(false);
        new JsonPostTask<>(getApplicationContext(), ApiUrls.getRedPacketSendUrl(), params,
                AttRedPacket.class, new TaskCallback() {
            @Override
            public void onPostExecute(Object result) {
                // The reply can arrive after the user has left the screen. Touching the views or
                // setting a result is then skipped.
                if (isFinishing()) {
                    return;
                }
                sendButton.setEnabled(true);
                // The task was given AttRedPacket.class, so the payload is parsed to that type.
                // This cast itself is unchecked.
                TMsg<AttRedPacket> msg = (TMsg<AttRedPacket>) result;
                // Success needs a reply, a result code of 1 and a payload. For example, a result
                // of 1 with no packet still counts as a failure.
                if (msg == null || msg.getResult() != 1 || msg.getMsg() == null) {
                    // The server's error text is preferred. A null reply or empty text falls back
                    // to the generic failure string.
                    String error = msg == null ? null : msg.getErrorMsg();
                    ToastUtils2.showToast(RedPacketSendActivity.this,
                            TextUtils.isEmpty(error) ? getString(R.string.red_packet_failed) : error);
                    return;
                }
                Attachment attachment = new Attachment();
                attachment.setAttachmentType(19);
                attachment.setAtt_red_packet(msg.getMsg());
                Intent data = new Intent();
                // A single Attachment is put in the extra, unlike the location picker, which
                // returns a list under "attachmentList".
                data.putExtra("attachment", attachment);
                setResult(RESULT_OK, data);
                finish();
            }
        }).execute();
    }
}
