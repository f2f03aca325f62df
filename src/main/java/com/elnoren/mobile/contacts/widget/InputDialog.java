/*
 * Dialog for entering text, with an optional title, positive and negative buttons, and a clear
 * icon. Its layout, style and view IDs are looked up by name through ResourceUtils at
 * construction. The setters return the dialog, so calls can be chained before show. A button tap
 * calls the stored listener with BUTTON_POSITIVE or BUTTON_NEGATIVE and then dismisses, so the
 * listener can read getInputText while the dialog is still up.
 */
package com.elnoren.mobile.contacts.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.resource.ResourceUtils;
import com.elnoren.core.util.DialogManager;
import com.gartetor.util.StringUtils2;

/**
 * 输入框
 */
public class InputDialog extends Dialog {
	private Context context;
	private TextView titleView;
	private Button cancelButton;
	private Button okButton;
	private LinearLayout contentContainer;
	private EditText contentEdit;
	private ImageView clearButton;
	
	/**
	 * Resolves to DialogInterface.OnClickListener, which Dialog inherits. When it is null, the
	 * button only dismisses.
	 */
	private OnClickListener okListener;
	private OnClickListener cancelListener;

	@Override
	public void show() {
		super.show();
		// The dialog is registered with DialogManager only after super.show returns.
		DialogManager.getInstance().add(this);
	}

	/**
	 * Uses the default theme, not the "customer_dialog" style applied by the single-argument
	 * constructor.
	 */
	public InputDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.context = context;
		initViews();
	}

	public InputDialog(Context context) {
		super(context, ResourceUtils.getResourceId(context, "style", "customer_dialog"));
		this.context = context;
		initViews();
	}

	private void initViews() {
		super.setContentView(ResourceUtils.getResourceId(context, "layout", "persongroup_dialog"));
		titleView = (TextView) findViewById(ResourceUtils.getResourceId(context, "id", "tvTitle"));
		cancelButton = (Button) findViewById(ResourceUtils.getResourceId(context, "id", "btnCancel"));
		okButton = (Button) findViewById(ResourceUtils.getResourceId(context, "id", "btnOk"));
		contentContainer = (LinearLayout) findViewById(ResourceUtils.getResourceId(context, "id", "vContent"));
		contentEdit = (EditText) findViewById(ResourceUtils.getResourceId(context, "id", "etContent"));
		clearButton = (ImageView) findViewById(ResourceUtils.getResourceId(context, "id", "ivDel"));
		
		ButtonClickListener buttonListener = new ButtonClickListener();
		cancelButton.setOnClickListener(buttonListener);
		okButton.setOnClickListener(buttonListener);

		clearButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Emptying the text fires afterTextChanged, which then hides this icon.
				contentEdit.setText("");
			}
		});
		contentEdit.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable editable) {
				// Text made only of spaces counts as empty, so the clear icon hides for it too.
				if(StringUtils2.isEmpty(editable.toString().trim())){
					clearButton.setVisibility(View.GONE);
				}else{
					if(clearButton.getVisibility()==View.GONE){
						clearButton.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
		});
		
	}

	public InputDialog setDialogTitle(String title) {
		titleView.setText(title);
		titleView.setVisibility(View.VISIBLE);
		return this;
	}

	public InputDialog setDialogTitle(int title) {
		titleView.setText(title);
		titleView.setVisibility(View.VISIBLE);
		return this;
	}

	public InputDialog setPositiveButton(String text, OnClickListener listener) {
		return showPositiveButton(text, 0, listener);
	}

	public InputDialog setPositiveButton(int text, OnClickListener listener) {
		return showPositiveButton(null, text, listener);
	}

	private InputDialog showPositiveButton(String text, int text2, OnClickListener listener) {
		okButton.setVisibility(View.VISIBLE);
		// A non-null String wins. The int overload passes null so its resource id is used, and the
		// String overload's 0 is never read when its text is set.
		if (text != null) {
			okButton.setText(text);
		} else {
			okButton.setText(text2);
		}
		okListener = listener;
		return this;
	}

	public InputDialog setNegativeButton(String text, OnClickListener listener) {
		return showNegativeButton(text, 0, listener);
	}

	public InputDialog setNegativeButton(int text, OnClickListener listener) {
		return showNegativeButton(null, text, listener);
	}

	private InputDialog showNegativeButton(String text, int text2, OnClickListener listener) {
		cancelButton.setVisibility(View.VISIBLE);
		if (text != null) {
			cancelButton.setText(text);
		} else {
			cancelButton.setText(text2);
		}
		cancelListener = listener;
		return this;
	}
	
	public InputDialog setHint(String hint){
		// An empty hint keeps the current hint, but the edit field is made visible either way.
		if(!StringUtils2.isEmpty(hint)){
			contentEdit.setHint(hint);
		}
		contentEdit.setVisibility(View.VISIBLE);
		return this;
	}
	
	public String getInputText(){
		// Returns the raw text without trimming, even though the clear-icon check trims.
		return contentEdit.getText().toString();
	}

	class ButtonClickListener implements android.view.View.OnClickListener {
		@Override
		public void onClick(View view) {
			// The stored listener runs before dismiss, and both buttons dismiss whether or not a
			// listener is set.
			if (view.equals(okButton)) {
				if (okListener != null) {
					okListener.onClick(InputDialog.this, DialogInterface.BUTTON_POSITIVE);
				}
				dismiss();
			} else if (view.equals(cancelButton)) {
				if (cancelListener != null) {
					cancelListener.onClick(InputDialog.this, DialogInterface.BUTTON_NEGATIVE);
				}
				dismiss();
			}
		}
	}
}
