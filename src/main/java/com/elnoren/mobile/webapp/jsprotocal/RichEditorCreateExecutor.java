/*
 * Opens an editor for the page and reacts when it returns. A message containing "from" picks the
 * native EditorActivity: 1 passes stuId and groupActive, and 2 passes editType. Without "from", it
 * builds a configured web editor URL and starts WebEditorActivity. Each launch uses its own
 * request code. onActivityResult reloads the page after the web editor returns, or finishes the
 * host after a successful edit.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.elnoren.mobile.editor.ui.EditorActivity;
import com.elnoren.mobile.editor.ui.WebEditorActivity;
import com.elnoren.mobile.webapp.JsProtocol;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.gartetor.ui.WebClient;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

@JsProtocol(value = "CLIENT_RICHEIDTOR_CREATE")
public class RichEditorCreateExecutor extends BaseProtocol {

    /**
     * The arithmetic shift by 17 keeps the top 15 bits of the 32-bit hash, so the code lies
     * between -16384 and 16383 and cannot equal 34049 or 34050.
     */
    private static final int REQUEST_CODE_CREATE = "RichEidtorCreateJsProtocalExecutor".hashCode() >> 17;
    private static final int REQUEST_CODE_STUDENT_EDIT = 34049;
    private static final int REQUEST_CODE_EDIT = 34050;

    public RichEditorCreateExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(message);
            // Only the presence of "from" selects the native editor; a value other than 1 or 2
            // launches nothing.
            if (object.has("from")) {
                int from = object.optInt("from");
                if (from == 1) {
                    String stuId = object.optString("stuId");
                    String oldActiveId = object.optString("activeId");
                    int mode = object.optInt("mode");
                    int groupActive = object.optInt("groupActive");
                    Intent intent = new Intent(getActivity(), EditorActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("from", 1);
                    bundle.putString("stuId", stuId);
                    bundle.putInt("mode", mode);
                    bundle.putInt("groupActive", groupActive);
                    // The page's activeId is handed to the editor under "aid".
                    bundle.putString("aid", oldActiveId);
                    intent.putExtras(bundle);
                    launchForResult(intent, REQUEST_CODE_STUDENT_EDIT);
                } else if (from == 2) {
                    String activeId = object.optString("activeId");
                    int mode = object.optInt("mode");
                    int editType = object.optInt("editType");
                    Intent intent = new Intent(getActivity(), EditorActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("mode", mode);
                    bundle.putInt("editType", editType);
                    bundle.putString("aid", activeId);
                    // The page's from value of 2 reaches the editor as 0 in the bundle.
                    bundle.putInt("from",0);
                    intent.putExtras(bundle);
                    launchForResult(intent, REQUEST_CODE_EDIT);
                }
            } else {
                WebViewerParams params = new WebViewerParams();

                // Editor config with nojob set to true and the list of tools, serialised to JSON
                // and URL-encoded below.
                JSONObject conf = new JSONObject();
                conf.put("nojob", true);
                JSONArray tools = new JSONArray();
                tools.put("image");
                tools.put("camera");
                tools.put("audio");
                tools.put("video");
                tools.put("cloud");
                tools.put("file");
                tools.put("mySpace");
                tools.put("work");
                tools.put("chapter");
                tools.put("note");
                tools.put("qa");
                conf.put("tools", tools);

                String encode = "";
                String plainText = conf.toString();
                if (!TextUtils.isEmpty(plainText)) {
                    // URLEncoder.encode declares UnsupportedEncodingException; the outer catch
                    // handles it along with any JSON error.
                    encode = URLEncoder.encode(plainText, "utf-8");
                }

                String encode2 = "";
                // The page's params string is passed on twice: URL-encoded in the editor URL, and
                // unencoded as an extra.
                String touxing = object.optString("params", "");
                String plainText1 = touxing;
                if (!TextUtils.isEmpty(touxing)) {
                    encode2 = URLEncoder.encode(touxing, "utf-8");
                }

                // t is the current time in milliseconds, so each launch gets a distinct URL. Both
                // query values are already encoded at this point.
                String url = String.format("http://editor.example/editor/editor-inner.html?conf=%s&params=%s&t=%s", encode, encode2, System.currentTimeMillis() + "");
                params.setUrl(url);
                params.setTitle(object.optString("title"));
                if (TextUtils.isEmpty(params.getTitle())) {
                    // Fallback title used when the page sends no title or an empty one.
                    params.setTitle("新建章节");
                }
                params.setUseClientTool(1);
                Intent intent = new Intent(activity, WebEditorActivity.class);
                intent.putExtra("webViewerParams", params);
                // The raw params and config also travel as extras, alongside the encoded URL
                // inside the params object.
                intent.putExtra("params", plainText1);
                intent.putExtra("conf", plainText);
                launchForResult(intent, REQUEST_CODE_CREATE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUEST_CODE_CREATE) {
            // The page reloads whenever the web editor returns, whatever the result code.
            webClient.getWebView().reload();;
        } else if (requestCode == REQUEST_CODE_EDIT && resultCode == Activity.RESULT_OK) {
            getActivity().finish();
        }
    }
}
