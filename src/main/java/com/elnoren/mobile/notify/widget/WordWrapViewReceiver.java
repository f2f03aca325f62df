/*
 * Shows the selected receivers as wrapping chips, followed by an autocomplete input that is always
 * the last child. SelPersonInfo holds the selection. Suggestion clicks and backspace at the start
 * of the input change it, and refreshItems then rebuilds every chip from it and notifies the
 * listener. setSelPersonInfo must be called before any key press, click or refresh, since
 * selPersonInfo is used without a null check.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.chat.bean.AttChatGroup;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.ContactsDepartmentInfo;
import com.elnoren.mobile.contacts.SelDataInfo;
import com.elnoren.mobile.contacts.SelPersonInfo;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.widget.PaddedTextLayout;

/**
 * 自动换行的Receiver列表
 * 
 * 
 */
public class WordWrapViewReceiver extends PaddedTextLayout implements AdapterView.OnItemClickListener {

	/**
	 * The single source of the selection; chips are only a rebuilt view of it.
	 */
	private SelPersonInfo selPersonInfo;

	public AutoCompleteInput inputView;

	private SelectionListener itemListener;
	/**
	 * When false, the input is hidden and chip taps are ignored.
	 */
	private boolean canChangeReceiver = true;

	public WordWrapViewReceiver(Context context) {
		super(context);
		initViews();
	}

	public WordWrapViewReceiver(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	private void initViews() {
		setPaddingHor(0);
		setPaddingVertical(0);
		setTextMargin(0);
		inputView = new AutoCompleteInput(getContext());
		inputView.setOnItemClickListener(this);
		inputView.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Backspace with the cursor at position 0 removes the last selected item.
				// Returning false lets the input still process the key.
				if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
						&& inputView.getSelectionEnd() == 0) {
					SelDataInfo selDataInfo = selPersonInfo.getSelDataInfo();
					if (selDataInfo.size() > 0) {
						Object item = selDataInfo.get(selDataInfo.size() - 1);
						selPersonInfo.removeItem(item);
						refreshItems();
						inputView.requestFocus();
					}
				}
				return false;
			}

		});
		// The input is added last, and refreshItems depends on it remaining the final child.
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		addView(inputView, params);
	}

	public void setSelPersonInfo(SelPersonInfo selPersonInfo) {
		this.selPersonInfo = selPersonInfo;
	}

	public void setCanChangeReceiver(boolean canChangeReceiver) {
		this.canChangeReceiver = canChangeReceiver;
		// Only false changes the views; calling again with true updates the flag but leaves the
		// input hidden.
		if (!canChangeReceiver) {
			inputView.setVisibility(View.GONE);
			setFocusable(false);
			setClickable(false);
		}
	}

	public void setItemListener(SelectionListener itemListener) {
		this.itemListener = itemListener;
	}

	/**
	 * 刷新已添加项视图，并通知监听器
	 * 
	 */
	public void refreshItems() {
		// This removes every child but the last, the input. For example, 3 chips plus the input is
		// 4 children, so i runs 2, 1, 0 and the input ends at index 0. Removing from the high end
		// avoids shifting indexes that are still pending.
		for (int i = getChildCount() - 2; i >= 0; i--) {
			removeViewAt(i);
		}
		inputView.getText().clear();

		// Each chip is inserted at its own index, keeping selection order and leaving the input
		// after all chips.
		for (int i = 0; i < selPersonInfo.getSelDataInfo().size(); i++) {
			View view = createItemView((Parcelable) selPersonInfo.getSelDataInfo().get(i));
			addView(view, i);
		}
		if (itemListener != null) {
			itemListener.onChanged();
		}
	}

	/**
	 * 创建一个选中项视图
	 * 
	 * @return 一个选中项视图
	 */
	private View createItemView(final Parcelable parcelable) {
		final SelectedItemView itemView = new SelectedItemView(getContext());
		// The remove button is hidden here, so removal happens through backspace; its click
		// handler below still keeps the selection and listener in step.
		itemView.removeButton.setVisibility(GONE);
		itemView.label.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!canChangeReceiver) {
					return;
				}
				// A tap toggles this chip's selected state and clears all other chips, so at most
				// one chip is selected.
				ViewGroup parent = (ViewGroup) itemView.getParent();
				for (int i = 0; i < parent.getChildCount(); i++) {
					View child = parent.getChildAt(i);
					if (child instanceof SelectedItemView) {
						SelectedItemView selectedItemView = (SelectedItemView) child;
						if (selectedItemView == itemView && !selectedItemView.isSelected()) {
							selectedItemView.setSelected(true);
						} else {
							selectedItemView.setSelected(false);
						}
					}
				}
			}
		});
		// The label text comes from the item's type; any type not listed leaves the label empty.
		if (parcelable instanceof Group) {
			Group group = (Group) parcelable;
			itemView.label.setText(group.getName());
		} else if (parcelable instanceof ContactPersonInfo) {
			ContactPersonInfo contactPersonInfo = (ContactPersonInfo) parcelable;
			itemView.label.setText(contactPersonInfo.getShowName(getContext()));
		} else if (parcelable instanceof ContactsDepartmentInfo) {
			ContactsDepartmentInfo contactsDepartmentInfo = (ContactsDepartmentInfo) parcelable;
			itemView.label.setText(contactsDepartmentInfo.getName());
		} else if (parcelable instanceof Clazz) {
			Clazz clazz = (Clazz) parcelable;
			itemView.label.setText(clazz.name);
		} else if (parcelable instanceof AttChatGroup) {
			AttChatGroup attChatGroup = (AttChatGroup) parcelable;
			itemView.label.setText(attChatGroup.getGroupName());
		}

		itemView.label.setClickable(true);
		itemView.removeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The item is removed from the selection first. Only person and class removals get
				// a specific callback, and refreshItems then sends onChanged.
				selPersonInfo.removeItem(parcelable);
				if (parcelable instanceof ContactPersonInfo) {
					ContactPersonInfo contactPersonInfo = (ContactPersonInfo) parcelable;
					if (itemListener != null) {
						itemListener.onPersonRemoved(contactPersonInfo);
					}
				} else if (parcelable instanceof Clazz) {
					Clazz clazz = (Clazz) parcelable;
					if (itemListener != null) {
						itemListener.onClazzRemoved(clazz);
					}
				}
				refreshItems();
				inputView.requestFocus();
			}
		});
		return itemView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The clicked suggestion is added to the selection, the chips are rebuilt, and focus
		// returns to the input for further typing.
		Object itemObj = parent.getItemAtPosition(position);
		selPersonInfo.addItem(itemObj);
		refreshItems();
		inputView.requestFocus();
	}

	/**
	 * 人物选中状态监听器
	 * 
	 * 
	 */
	public interface SelectionListener {
		/** 视图内容发生改变时触发 */
		public void onChanged();

		public void onPersonRemoved(ContactPersonInfo personInfo);

		public void onClazzRemoved(Clazz clazz);
	}
}
