/*
 * Shows a confirm dialog that cannot be cancelled and offers two choices. Binding opens the
 * bindUrl page in WebAppCommonViewer and closes this screen. Skipping binds AccountService, asks
 * it to log in with ignoreUrl and accountType, then closes. skipRequested records that the service
 * was bound, so onDestroy unbinds only in that case.
 */
package com.elnoren.mobile.login.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import androidx.appcompat.app.AppCompatActivity;

import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;

/**
 * Asks a user without a unit to bind one. The "args" extra holds bindUrl (the bind page),
 * ignoreUrl (login without binding) and accountType.
 */
public class BinderUnitDialogActivity extends AppCompatActivity {

    private Bundle args;
    private boolean skipRequested;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An absent bundle is replaced by an empty one, so the lookups below yield null and 0
        // instead of failing.
        args = getIntent().getBundleExtra("args");
        if (args == null) {
            args = new Bundle();
        }
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setMessage(R.string.bind_unit_message)
                .setPositiveButton(R.string.bind_unit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        openBindPage();
                    }
                })
                .setNegativeButton(R.string.bind_unit_skip, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        skip();
                    }
                });
        // Back presses do not dismiss the dialog, so the user must pick one of the two buttons.
        dialog.setCancelable(false);
        dialog.show();
    }

    private void openBindPage() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(args.getString("bindUrl"));
        params.setUseClientTool(1);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
        // Finished right after starting the viewer, so going back from the bind page skips this
        // screen.
        finish();
    }

    /** Logs in through ignoreUrl; the service keeps running the login after this screen closes. */
    private void skip() {
        skipRequested = true;
        bindService(new Intent(this, AccountService.class), serviceConnection,
                Context.BIND_AUTO_CREATE);
    }

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ((AccountService.AccountBinder) service).loginWithUrl(BinderUnitDialogActivity.this,
                    args.getString("ignoreUrl"), args.getInt("accountType"));
            // Closes as soon as the request is handed to the service. onDestroy then unbinds,
            // because skipRequested is true.
            finish();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    protected void onDestroy() {
        if (skipRequested) {
            unbindService(serviceConnection);
        }
        super.onDestroy();
    }
}
