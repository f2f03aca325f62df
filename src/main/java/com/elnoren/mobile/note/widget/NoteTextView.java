/*
 * Holds one text block of a note and switches between an editable ContentEditText and a read-only
 * TextView that NoteTextLoader renders. A TextWatcher reports when the text turns blank or
 * non-blank and reports cursor moves, while a key listener turns backspace at the start into a
 * request aimed at the previous item and inserts newlines through a delayed Handler message. A
 * link tap in the rendered text sets a flag that swallows the click that follows it. Focus helpers
 * place the cursor and open the soft keyboard after a short delay.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.note.ContentItemListener;
import com.elnoren.mobile.note.NoteText;
import com.elnoren.mobile.pref.NoteTextLoader;
import com.elnoren.mobile.pref.ViewUtil;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils2;

public class NoteTextView extends LinearLayout implements View.OnClickListener,
		View.OnLongClickListener, View.OnTouchListener {

	/**
	 * Handler message that inserts a newline at msg.arg1.
	 */
	private static final int MSG_INSERT_NEWLINE = 9;

	private NoteText noteText;

	/**
	 * Starts true, so a first setEditMode(true) changes nothing and the layout's own visibility
	 * stays in place.
	 */
	private boolean editMode = true;
	private TextView textView;
	private ContentEditText editText;
	private ContentItemListener contentListener;
	private int position;

	private NoteTextLoader.RichTextCallback changeListener;

	private Handler handler;
	/**
	 * Set by a link tap in the rendered text and cleared by the next onClick, so that click is not
	 * also reported as a text click.
	 */
	private boolean skipNextClick = false;
	private Context context;

	public void setOnContentTouchListener(
			ContentTouchListener touchListener) {
		this.touchListener = touchListener;
	}

	private ContentTouchListener touchListener;

	private EditTextWatcher textWatcher = new EditTextWatcher();
	private Handler delayHandler = new Handler();

	public NoteTextView(Context context) {
		this(context, null);
		this.context = context;
	}

	public NoteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	private void initViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.item_note_text, this);
		editText = (ContentEditText) findViewById(R.id.et_item);
		textView = (TextView) findViewById(R.id.tv_item);
		editText.setOnClickListener(this);
		textView.setOnClickListener(this);
		editText.setOnLongClickListener(this);
		textView.setOnLongClickListener(this);
		editText.setOnTouchListener(this);
		this.setOnLongClickListener(this);
		this.setOnClickListener(this);
		editText.setOnKeyListener(new ContentKeyListener());
		editText.addTextChangedListener(textWatcher);
		editText.setTextWatcher(textWatcher);

		// Inserts the newline only if the saved index is still within the text. beforeTextChanged
		// removes any pending message, so an edit inside the delay cancels the insert.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_INSERT_NEWLINE:
					int position = msg.arg1;
					Editable editable = editText.getText();
					if (position <= editable.length()) {
						editable.insert(position, "\n");
					}
					break;
				}
			}
		};
	}

	/**
	 * Detaches the watcher while setting the text, so loading a note does not fire blank-change or
	 * selection callbacks.
	 */
	public void setNoteText(NoteText noteText) {
		this.noteText = noteText;
		editText.removeTextChangedListener(textWatcher);
		editText.setText(noteText.getText());
		editText.addTextChangedListener(textWatcher);

		changeListener = new NoteTextLoader.RichTextCallback() {
			@Override
			public void onLinkClick(String url) {
				skipNextClick = true;
			}
		};
		NoteTextLoader.load(getContext(), textView, noteText.getText(), changeListener);
	}

	public void setEditMode(boolean editMode) {
		if (this.editMode != editMode) {
			this.editMode = editMode;
			if (editMode) {
				textView.setVisibility(View.GONE);
				editText.setVisibility(View.VISIBLE);
			} else {
				editText.setVisibility(View.GONE);
				textView.setVisibility(View.VISIBLE);
			}
		}
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setContentItemListener(ContentItemListener contentListener) {
		this.contentListener = contentListener;
	}

	@Override
	public void onClick(View v) {
		if (skipNextClick) {
			skipNextClick = false;
		} else if (contentListener != null) {
			contentListener.onTextClick(noteText, position);
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// Marks the rich-text callback as long-pressed before the long click is forwarded.
		if (changeListener != null) {
			changeListener.longPressed = true;
		}
		if (contentListener != null) {
			return contentListener.onTextLongClick(noteText, position);
		}
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (editMode && touchListener != null) {
			// Waits 1 ms so the EditText has moved its cursor for this touch before the selection
			// is read. Returning false lets the EditText still handle the touch.
			delayHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					touchListener.onSelectionChanged(
							editText.getSelectionStart(), position);
				}
			}, 1);
		}
		return false;
	}

	/**
	 * Text that is only whitespace counts as blank.
	 */
	private boolean isBlank(String text) {
		return "".equals(text.trim());
	}

	public void focusEditText(boolean toEnd) {
		 focusEditTextKeepCursor(toEnd, false);
	}

	public void focusEditTextKeepCursor(boolean toEnd, boolean keepCursor) {
		editText.clearFocus();
		editText.setFocusable(true);
	editText.requestFocus();
		if (toEnd) {
			editText.setSelection(editText.getText().length());
		}
		// The 100 ms delay lets the focus request settle before the soft keyboard is asked to
		// open.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				ActivityUtils.showSoftInput(context, editText);
			}
		}, 100);
	}
	public void focusEditTextAt(int location) {
		editText.clearFocus();
		editText.setFocusable(true);
		editText.requestFocus();
		editText.setSelection(location);
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					ActivityUtils.showSoftInput(context, editText);
				}
			}, 100);
			
	}
	
	
	public void focusEditTextForSource(boolean toEnd,
			boolean keepCursor, String source) {
		editText.clearFocus();
		editText.setFocusable(true);
	editText.requestFocus();
		if (toEnd) {
			editText.setSelection(editText.getText().length());
		}
		// A "voiceRecord" source gets focus and cursor placement but no keyboard.
		if (!StringUtils2.isEqual(source, "voiceRecord")) {
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					ActivityUtils.showSoftInput(context, editText);
				}
			}, 100);
		}
	}

	/**
	 * Counts the view as focused when the inner EditText has focus.
	 */
	@Override
	public boolean isFocused() {
		return super.isFocused() || editText.isFocused();
	}

	public EditText getEditText() {
		return editText;
	}

	public String getText() {
		return editText.getText().toString();
	}

	private class EditTextWatcher implements TextWatcher {
		private String previousText;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			handler.removeMessages(MSG_INSERT_NEWLINE);
			previousText = s.toString();
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// True when blankness did not change. For example, "" → "a" gives false, which fires
			// onTextEmptyChanged.
			boolean isTextEntire = (isBlank(previousText) ? isBlank(s
					.toString()) : !isBlank(s.toString()));
			if (!isTextEntire && (contentListener != null)) {
				contentListener.onTextEmptyChanged();
			}
			// 回调
			if (touchListener != null) {
				touchListener.onSelectionChanged(
						editText.getSelectionEnd(), position);
			}
		}
	}

	private class ContentKeyListener implements View.OnKeyListener {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (v instanceof EditText && event.getAction() == KeyEvent.ACTION_DOWN) {
				int cursorIndex = ((EditText) v).getSelectionStart();

				if (keyCode == KeyEvent.KEYCODE_DEL) {
					// Backspace with the cursor past 0, or with a selection, is left to the
					// EditText. At index 0, only items after the first ask the listener to act on
					// the previous position. The key is consumed even when ViewUtil says to ignore
					// it.
					if (cursorIndex > 0 || ((EditText) v).getSelectionEnd() > cursorIndex) {
						return false;
					} else if (contentListener != null && position > 0) {
						if (!ViewUtil.shouldIgnore(v)) {
							contentListener.onDeleteAtStart(position - 1);
						}
						return true;
					}
				} else if (keyCode == KeyEvent.KEYCODE_ENTER) {
					// Records the cursor index and inserts the newline 10 ms later through the
					// handler. Returning false lets the EditText see the key as well.
					Message msg = new Message();
					msg.what = MSG_INSERT_NEWLINE;
					msg.arg1 = cursorIndex;
					handler.sendMessageDelayed(msg, 10);
				}
			}
			return false;
		}
	}

	@Override
	public String toString() {
		// Returns an empty string until both the EditText and the note text exist.
		if (editText == null || noteText == null) {
			return "";
		}
		return "{ContentTextView:" + System.identityHashCode(editText) + "_"
				+ editText.getText().toString() + "_" + noteText.getText()
				+ "}";
	}

	public void setMinHeight(int dp) {
		editText.setMinHeight(dp);
	}

    public interface ContentTouchListener {
        void onSelectionChanged(int index, int position);
    }
}
