/*
 * Shows a full-screen popup listing the user's invite units, fetched from the server through a
 * LoaderManager, and turns taps into server-side validation of the chosen unit's code. show2
 * builds the views and starts the list load, and UnitListCallback fills the shared units list that
 * UnitAdapter renders. Tapping an inactive unit runs InviteCodeValidateTask, whose result code
 * leads to a toast, a dialog, another activity, re-login or the select listener. Long-pressing
 * enters edit mode, where delete buttons send a delete request handled by UnitDeleteCallback.
 * loadingView, overlayView and popupWindow exist only after show2, so the loader and delete paths
 * depend on it having run first.
 */
package com.elnoren.mobile.resource.home;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.login.InviteCodeValidateTask;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.login.ValidInvitationCodeResult;
import com.elnoren.mobile.login.ui.AccountService;
import com.elnoren.mobile.login.ui.AutoLoginActivity;
import com.elnoren.mobile.login.ui.CompleteValueActivity;
import com.elnoren.mobile.login.ui.ValidInvitationCodeActivity;
import com.elnoren.mobile.resource.InviteUnit;
import com.elnoren.mobile.unit.UnitInfo;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.mobile.webapp.WebAppLauncher;
import com.gartetor.common.JsonParser;
import com.gartetor.loader.DataListLoader;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.task.TaskCallback;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.gartetor.to.TMsgNew;
import com.gartetor.util.StringUtil;
import com.gartetor.util.StringUtils2;
import com.gartetor.util.ToastUtils2;
import com.gartetor.widget.popup.PopupHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Acts as the list view's item-click and long-click listener and as a general click listener, so
 * list events land in the methods below.
 */
public class UnitSelectPopup implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	private Activity activity;
	private LoaderManager loaderManager;	 
	private int splitWidth;	
	
	/**
	 * Rebuilt on each show2 call and null until the first one, which is why the validation
	 * callbacks null-check it.
	 */
	private PopupWindow popupWindow;
	private ListView unitListView;
	private UnitAdapter adapter;	
	private View loadingView;
	private View contentView;		
	private View footerContainer;	
	/**
	 * Backing list that UnitAdapter reads directly, so any change to it must be followed by
	 * notifyDataSetChanged.
	 */
	private List<InviteUnit> units;
	/**
	 * The list and delete requests use separate loader ids on the one shared LoaderManager, so
	 * each can be destroyed and restarted without touching the other.
	 */
	private final int listLoaderId = 1;
	private final int deleteLoaderId = 2;
	/**
	 * Set to the fetched count on each successful load and not changed by later deletes.
	 */
	private int unitCount = 0;
	/**
	 * Blocks overlapping list requests and is cleared in onUnitsLoaded.
	 */
	private boolean loadingUnits = false;
	private UnitSelectListener selectListener;
	private AccountService.AccountBinder accountCallback;
	/**
	 * Attached to the overlay only once the first list load finishes, so overlay taps before that
	 * do nothing through it.
	 */
	private View.OnClickListener overlayClickListener;
	private View overlayView;	
	private ValidationListener validationListener;
	
	public UnitSelectPopup(Activity activity, LoaderManager loaderManager, AccountService.AccountBinder accountCallback) {
		// A tap outside the list first leaves edit mode, and only a tap outside edit mode closes
		// the popup.
		overlayClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (adapter.isEditMode()) {
					
					adapter.setEditMode(false);
					adapter.notifyDataSetChanged();
				} else {
					
					popupWindow.dismiss();
				}
			}
		};
		
		this.activity = activity;
		this.loaderManager = loaderManager;
		this.accountCallback = accountCallback;
		this.units = new ArrayList<InviteUnit>();
		this.adapter = new UnitAdapter();
		this.splitWidth = activity.getResources().getDimensionPixelSize(R.dimen.width_splite);
	}
	
	/**
	 * Inflates fresh views on every call, so the view fields always point at the latest popup;
	 * inflation uses the constructor's activity and the parameter is used only to show the popup.
	 */
	public void show2(Activity activity, View anchor) {
		View contentView = LayoutInflater.from(this.activity).inflate(R.layout.unit_sub_listview, null);
		
		
		int width = ViewGroup.LayoutParams.MATCH_PARENT;
		int height = ViewGroup.LayoutParams.MATCH_PARENT;
		popupWindow = new PopupWindow(contentView, width, height);
		
		unitListView = (ListView) contentView.findViewById(R.id.lvUnit);
		// The footer row sits after the units, so its list position equals units.size().
		View footer = LayoutInflater.from(this.activity).inflate(R.layout.footer_invite_code_select_unit, null);
		this.contentView = footer.findViewById(R.id.content_view);
		// Stays hidden until a list load succeeds.
		this.contentView.setVisibility(View.GONE);
		
		footer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				
				
				// Opens an in-app web page titled with the choose-unit string and then closes the
				// popup.
				WebAppLauncher.open(UnitSelectPopup.this.activity, UnitSelectPopup.this.activity.getString(R.string.invite_choose_unit), "https://home.example/home/getHomePage?incode=testchrole&v=2");
				popupWindow.dismiss();
			}
		});		
		unitListView.addFooterView(footer);
		this.footerContainer = LayoutInflater.from(this.activity).inflate(R.layout.view_unit_list_footer, null).findViewById(R.id.llContainer);
		this.footerContainer.setVisibility(View.GONE);
		unitListView.setAdapter(adapter);
		unitListView.setOnItemClickListener(this);
		unitListView.setOnItemLongClickListener(this);
		unitListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Show the list footer only while the list does not fit on screen
				if (visibleItemCount > units.size()) {
					if (footerContainer.getVisibility() == View.VISIBLE) {
						footerContainer.setVisibility(View.GONE);
					}
				} else {
					if (footerContainer.getVisibility() == View.GONE) {
						footerContainer.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		// Both views come from the popup layout and are later shown, hidden or wired by the loader
		// callbacks and the validation task.
		loadingView = contentView.findViewById(R.id.pbWait);
		this.overlayView = contentView.findViewById(R.id.viewClick);
		
		// Loading starts before the popup is shown, and results arrive through UnitListCallback.
		loadUnits();
		
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Runs on every dismissal, including the ones that follow a successful selection.
				if (selectListener != null) {
					selectListener.onDismissed();
				}
			}
		});
		
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		// Half-transparent black (alpha 0x7f); PopupWindow needs a background drawable for outside
		// touches to dismiss it on older Android versions.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x7f000000));
		PopupHelper.show(activity, anchor, popupWindow);
	}
	
	/**
	 * Destroying the old loader first makes initLoader build a new one with the new arguments
	 * instead of handing back a cached result under the same id.
	 */
	private void loadUnits() {
		if (loadingUnits) {
			return;
		}
		loadingUnits = true;
		loaderManager.destroyLoader(listLoaderId);
		Bundle args = new Bundle();	
		// Assumes a logged-in user, since currentUser() is dereferenced without a check.
		args.putString("url", ApiUrls.getInviteUnitListUrl(currentUser().getId()));
		loaderManager.initLoader(listLoaderId, args, new UnitListCallback());
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// In edit mode any tap only leaves edit mode and selects nothing.
		if (adapter.isEditMode()) {
			
			adapter.setEditMode(false);
			adapter.notifyDataSetChanged();
			return;
		}
		// Positions past the footer index close the popup; the footer's own position,
		// units.size(), matches neither branch.
		if (position > units.size()) {
			
			popupWindow.dismiss();
		} else if (position < units.size()) {
			InviteUnit unit = (InviteUnit) parent.getAdapter().getItem(position);
			// A placeholder row opens the invitation-code entry screen instead of being validated.
			if (unit.isPlaceholder()) {
				
				HomeFragment.startInvitationCode(activity, 0);
				return;
			}
			if (unit.getIsActive() != 1) {
				
				InviteUnit defaultUnit = null;
				for (int i = 0; i < parent.getAdapter().getCount(); i++) {
					Object obj = (Object) parent.getAdapter().getItem(i);
					if (obj instanceof InviteUnit) {
						InviteUnit _unit = (InviteUnit) obj;
						if (_unit.getIsActive() == 1) {
							defaultUnit = _unit;
							break;
						}
					}
				}
				
				// Validation is asynchronous, so the popup stays open until the task's callback
				// decides what to do.
				this.validateUnit(unit);
			} else {
				
				// Tapping the unit that is already active just closes the popup.
				popupWindow.dismiss();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// Closes the popup only when the clicked view is the overlay and ignores any other view.
		if (v.equals(overlayView)) {
			
			popupWindow.dismiss();
		}
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Returning false here leaves the long press unconsumed once edit mode is already on;
		// returning true below consumes it so no click follows.
		if (adapter.isEditMode()) {
			return false;
		}
		adapter.setEditMode(true);
		adapter.notifyDataSetChanged();
		return true;
	}
	
	public void dismissPopup() {
		// Does nothing before show2 has run or once the popup is already closed.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}
	
	// Active units first
	private Comparator<InviteUnit> unitOrderComparator = new Comparator<InviteUnit>() {
		@Override
		public int compare(InviteUnit unit1, InviteUnit unit2) {
			return compareUnits(unit1, unit2);
		}
		
		public int compareUnits(InviteUnit lhs, InviteUnit rhs) {
			// Sorts descending by active flag; for example, lhs active 1 and rhs 0 gives -1, so
			// lhs comes first. Collections.sort is stable, so equally active units keep their
			// order.
			int dt = rhs.getIsActive() - lhs.getIsActive();
			return dt;
		}
	};	
	
	/**
	 * Moves the unit coded "000000" to index 0 and the unit with an empty code to index 1, and
	 * runs the active-first sort only when one of those two units is active.
	 */
	private void sortUnits() {
		
		InviteUnit defaultUnit = null;
		InviteUnit unknownUnit = null;
		boolean shouldSort = false;
		for (int i = 0; i < units.size(); i++) {
			InviteUnit unit = units.get(i);
			if (unit == null) {
				continue;
			}
			if (StringUtils2.isEqual("000000", unit.getDwcode())) {
				defaultUnit = unit;
				if (defaultUnit.getIsActive() > 0) {
					shouldSort = true;
				}
				units.remove(i);
				units.add(0, defaultUnit);
			} else if (StringUtils2.isEqual("", unit.getDwcode())) {
				unknownUnit = unit;
				if (unknownUnit.getIsActive() > 0) {
					shouldSort = true;
				}
				units.remove(i);
				units.add(1, unknownUnit);
			}
		}
		if (shouldSort) {
			Collections.sort(units, unitOrderComparator);
		}	
	}
	
	private void validateUnit(final InviteUnit unit) {
		InviteCodeValidateTask task = new InviteCodeValidateTask(activity);
		task.setListener(new TaskCallback() {
			@Override
			public void onPreExecute() {
				// The "validating" label is shown only while this popup is on screen; the label is
				// reset in onDeleteResult.
				if (popupWindow != null && popupWindow.isShowing() && loadingView != null) {
					TextView tvLoading = (TextView) loadingView.findViewById(R.id.tvLoading);
					tvLoading.setText(R.string.validating);
					loadingView.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void onPostExecute(Object result) {
				// Notified before any branching, whatever the result code.
				if (validationListener != null) {
					validationListener.onValidationDone();
				}
				if (loadingView != null) {
					loadingView.setVisibility(View.GONE);
				}
				TMsgNew tmsg = (TMsgNew) result;
				// Result 1 stores the unit's code as the user's invite code only if the user has
				// none yet and saves it through LoginManager, then shows the success message and
				// closes the popup.
				if (tmsg.getResult() == 1) { 
					
					UserInfo user = currentUser();
					String invitecode = unit.getDwcode();
					if (StringUtils2.isEmpty(user.getInvitecode())) {						
						user.setInvitecode(invitecode);
						LoginManager.getInstance(activity).updateUser(user);
					}
					ToastUtils2.showText(activity, tmsg.getMsgOk());
					if (popupWindow != null) {
						popupWindow.dismiss();
					}
				} else if (tmsg.getResult() == 0) { 
					if (tmsg.getErrorCode() == null) {
						ToastUtils2.showText(activity, tmsg.getErrorMsg());
					} else if (tmsg.getErrorCode().equals("-2")) { 
						
						String invitecode = unit.getDwcode();
						UnitInfo _newfinfo = new UnitInfo();
						_newfinfo.setId("" + ((ValidInvitationCodeResult)tmsg.getMsg()).getNewfid());
						_newfinfo.setDxfid(((ValidInvitationCodeResult)tmsg.getMsg()).getNewdxfid());							
						_newfinfo.setName(((ValidInvitationCodeResult)tmsg.getMsg()).getNewfname());							
						openInviteCodeActivity(_newfinfo, ((ValidInvitationCodeResult)tmsg.getMsg()).getLoginid(), invitecode);
						if (popupWindow != null) {
							popupWindow.dismiss();
						}
					} else if (StringUtils2.isEqual(tmsg.getErrorCode(), "-3")) { 
						ToastUtils2.showText(activity, tmsg.getErrorMsg());
						if (accountCallback != null) {
							accountCallback.onInviteCodeRejected();
						}						
						if (popupWindow != null) {
							popupWindow.dismiss();
						}
					} else if (StringUtils2.isEqual(tmsg.getErrorCode(), "-4")) { 
						String fidExitLoginTips = tmsg.getErrorMsg();
						if (!StringUtils2.isBlank(fidExitLoginTips)) {
							new ConfirmDialog(activity).setMessage(fidExitLoginTips)
								.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).show();
						}
					} else {	
						// Any other error code shows the server message, or an empty toast when
						// there is none.
						String errorMsg = tmsg.getErrorMsg();
						if (StringUtil.isNullOrEmpty(errorMsg)) {
							errorMsg = "";
						}
						ToastUtils2.showText(activity, errorMsg);
					}
				} else if (tmsg.getResult()  == 2) {	
					if (selectListener != null) {
						InviteUnit selectedUnit = null;
						try {
							if (tmsg.getInviteUnitJson() != null) {
								selectedUnit = JsonParser.getInstance().fromJson(tmsg.getInviteUnitJson(), InviteUnit.class);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (selectedUnit == null) {
							selectedUnit = unit;
						}
						selectListener.onUnitSelected(selectedUnit);
						if (popupWindow != null) {
							popupWindow.dismiss();
						}
					}
				} else if (tmsg.getResult() == 3) { 
					// Result 3 starts an automatic re-login with the stored credentials.
					startLogin();
				} else if (tmsg.getResult() == 4) { 
					openCompleteValueActivity((ValidInvitationCodeResult) tmsg.getMsg());
					// The popup is closed here only when loadingView is also non-null.
					if (popupWindow != null && loadingView != null) {
						popupWindow.dismiss();
						loadingView.setVisibility(View.GONE);
					}
				}
			}
		});
		task.execute(new String[] {unit.getDwcode()});
	}
	
	/**
	 * Builds the login URL from the stored user name and password; the outcome is delivered to the
	 * host activity's onActivityResult under this request code.
	 */
	private void startLogin() {
		
		Intent intent = new Intent(activity, AutoLoginActivity.class);
		intent.putExtra("accountType", 0);
		UserInfo user = currentUser();
		String loginUrl = ApiUrls.getLoginUrl(user.getName(), user.getPassword(), 1);
		intent.putExtra("loginUrl", loginUrl);
		intent.putExtra("loadingMsg", activity.getString(R.string.logining));
		activity.startActivityForResult(intent, 0x374);
	}
	
	/**
	 * The request code lets the host activity tell this result apart from the login and
	 * complete-value results.
	 */
	private void openInviteCodeActivity(UnitInfo info, int accountType, String inviteCode) {
		Intent intent = new Intent(activity, ValidInvitationCodeActivity.class);
		intent.putExtra("accountType", accountType);
		intent.putExtra("unitInfo", info);
		intent.putExtra("inviteCode", inviteCode);
		activity.startActivityForResult(intent, 0x376);
	}
	
	private void openCompleteValueActivity(ValidInvitationCodeResult result) {
		// A null response starts nothing, and a blank description becomes an empty title.
		if (result != null) {
			String title = result.getDes();
			if (StringUtils2.isBlank(title)) {
				title = "";
			}
			String hint = result.getField();
			Intent intent = new Intent(activity, CompleteValueActivity.class);
			intent.putExtra("title", title);
			intent.putExtra("hint", hint);
			intent.putExtra("inviteCode", result.getInvitecode());
			intent.putExtra("accountType", 0);
			activity.startActivityForResult(intent, 885);
		}
	}
	
	private UserInfo currentUser() {
		// Looked up fresh on each call, so a login change takes effect at once; callers assume a
		// non-null user.
		return LoginManager.getInstance(activity).getCurrentUser();
	}
	
	/**
	 * Renders the outer units list directly, and its edit-mode flag is flipped by the outer class,
	 * which then calls notifyDataSetChanged to redraw the rows.
	 */
	class UnitAdapter extends BaseAdapter {
		private boolean editMode = false;
		
		@Override
		public int getCount() {
			return units.size();
		}
	
		@Override
		public Object getItem(int position) {
			return units.get(position);
		}
	
		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so handlers rely on positions rather than ids.
			return 0;
		}	
	
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			UnitViewHolder holder;
			// Recycled rows reuse their view holder and skip inflating and findViewById.
			if(convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(R.layout.item_unit_code_adapter, null);
				
				holder = new UnitViewHolder();
				
				holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
				holder.deleteButton = (ImageView) convertView.findViewById(R.id.iv_delete);
				holder.codeView = (TextView) convertView.findViewById(R.id.tv_code);
				convertView.setTag(holder);
			} else {
				holder = (UnitViewHolder) convertView.getTag();
			}
			
			final InviteUnit unit = units.get(position);
			if (unit.isPlaceholder()) {
				holder.titleView.setTextColor(Color.parseColor(""));
			} else {
				holder.titleView.setTextColor(Color.parseColor(""));
			}

			
			if (StringUtils2.isEqual("000000", unit.getDwcode())) {
				holder.titleView.setText("");
				
			} else {
				holder.titleView.setText(unit.getDisplayname());
			}
			
			// These colors override the ones set above: blue for the active unit, greys for the
			// rest.
			if (unit.getIsActive() == 1) {
				holder.titleView.setTextColor(0xFF0099FF);
				holder.codeView.setTextColor(0xFF0099FF);
			} else {
				holder.titleView.setTextColor(0xFF333333);
				holder.codeView.setTextColor(0xFF999999);
			}
			
			
			// Clears the listener left by the row's previous unit, so a recycled row cannot delete
			// the wrong unit.
			holder.deleteButton.setOnClickListener(null);
			// The delete button appears only in edit mode and only for units the server marks
			// deletable (canDel 1).
			if (editMode && unit.getCanDel() == 1) {
				holder.deleteButton.setVisibility(View.VISIBLE);
				holder.deleteButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						deleteUnit(unit);
					}	
				});
			} else {
				holder.deleteButton.setVisibility(View.GONE);
			}
			
			
			holder.codeView.setText(unit.getDwcode());
			if (unit.getIsshowcode() == 1) {
				holder.codeView.setVisibility(View.VISIBLE);	
			} else {
				// INVISIBLE keeps the code's space in the row, unlike GONE, so titles stay
				// aligned.
				holder.codeView.setVisibility(View.INVISIBLE);	
			}
			
			return convertView;
		}
		
		public void setEditMode(boolean editMode) {
			this.editMode = editMode;
		}
		
		public boolean isEditMode() {
			return editMode;
		}
		
		@Override
		public int getItemViewType(int position) {
			return super.getItemViewType(position);
		}
		
		class UnitViewHolder {	
			
			public ImageView deleteButton;
			
			public TextView titleView;
			
			public TextView codeView;	
		}
	}
	
	public void confirmDelete(final InviteUnit unit) {
		// A null unit is ignored; the positive button deletes and then closes the dialog.
		if (unit == null) {
			return;
		}
		
		final ConfirmDialog dialog = new ConfirmDialog(activity);
		dialog.setMessage("" + unit.getDisplayname() + "?");
		dialog.setNegativeButton("", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog1, int which) {
				dialog.dismiss();
			}
		});
		dialog.setPositiveButton("", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog2, int which) {
				deleteUnit(unit);
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	public void deleteUnit(InviteUnit unit) {
		// Destroying the previous delete loader makes a new delete use the new URL and stops
		// callbacks for the earlier one. Needs show2 to have run, because loadingView is
		// dereferenced.
		loaderManager.destroyLoader(deleteLoaderId);
		Bundle args = new Bundle();	
		args.putString("url", ApiUrls.getDeleteInviteUnitUrl(unit.getDwcode()));
		TextView tvLoading = (TextView) loadingView.findViewById(R.id.tvLoading);
		tvLoading.setText("");
		loadingView.setVisibility(View.VISIBLE);
		loaderManager.initLoader(deleteLoaderId, args, new UnitDeleteCallback(unit));
	}
	
	private class UnitListCallback implements LoaderManager.LoaderCallbacks<TDataList<InviteUnit>> {
	
		@Override
		public Loader<TDataList<InviteUnit>> onCreateLoader(int id, Bundle args) {
			// Fetches and parses the JSON unit list for the URL in args.
			return new DataListLoader<InviteUnit>(activity, args, InviteUnit.class, true);
		}
	
		@Override
		public void onLoadFinished(Loader<TDataList<InviteUnit>> loader, TDataList<InviteUnit> result) {
			onUnitsLoaded(loader, result);
		}
	
		public void onUnitsLoaded(Loader<TDataList<InviteUnit>> loader, TDataList<InviteUnit> result) {
			// Clearing the guard and destroying the loader lets the next loadUnits start a new
			// request and keeps an old result from being delivered again.
			loadingUnits = false;
			loaderManager.destroyLoader(listLoaderId);
			loadingView.setVisibility(View.GONE);
			overlayView.setOnClickListener(overlayClickListener);
			// On success the whole list is replaced; on failure the footer content is hidden and
			// the old list stays.
			if (result.getResult() == 1) {
				units.clear();
				units.addAll(result.getData().getList());
				UnitSelectPopup.this.unitCount = result.getData().getList().size();
				adapter.notifyDataSetChanged();
				contentView.setVisibility(View.VISIBLE);
				if (!StringUtils2.isBlank(result.getMsg())) {
					ToastUtils2.showText(activity, result.getMsg());
				}
			} else {
				contentView.setVisibility(View.GONE);
				if (!StringUtils2.isBlank(result.getErrorMsg())) {
					ToastUtils2.showText(activity, result.getErrorMsg());
				}
			}
		}
	
		@Override
		public void onLoaderReset(Loader<TDataList<InviteUnit>> loader) {}
	}
	
	private class UnitDeleteCallback implements LoaderManager.LoaderCallbacks<TData<String>> {
		
		private InviteUnit unit;
		
		public UnitDeleteCallback(InviteUnit unit) {
			this.unit = unit;
		}
	
		@Override
		public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
			// Only the delete id gets a loader, and any other id returns null.
			if (id == deleteLoaderId) {
				return new DepDataLoader<String>(activity, args, String.class, false);
			}
			return null;
		}
	
		@Override
		public void onLoadFinished(Loader<TData<String>> loader, TData<String> result) {
			onDeleteResult(loader, result);
		}
	
		@Override
		public void onLoaderReset(Loader<TData<String>> loader) {}
		
		public void onDeleteResult(Loader<TData<String>> loader, TData<String> result) {
			loaderManager.destroyLoader(deleteLoaderId);
			// List.remove(Object) matches by equals. On failure the server message is shown, or a
			// built-in fallback message when it is empty.
			if (result.getResult() == 1) {
				units.remove(unit);
				adapter.setEditMode(false);
				adapter.notifyDataSetChanged();
			} else {
				String errorMsg = result.getErrorMsg();
				if (StringUtils2.isEmpty(errorMsg)) {
					errorMsg = "\u5220\u9664\u5931\u8d25\u4e86\uff0c\u7a0d\u5019\u518d\u8bd5\u4e00\u4e0b\u5427";
				}
				ToastUtils2.showText(activity, errorMsg);
			}
			// Restores the default loading text, which deleteUnit and validateUnit overwrite.
			loadingView.setVisibility(View.GONE);
			TextView tvLoading = (TextView) loadingView.findViewById(R.id.tvLoading);
			tvLoading.setText(R.string.loading_data_please_wait);
		}
	}
	
	public void setSelectListener(UnitSelectListener selectListener) {
		this.selectListener = selectListener;
	}
	
	/**
	 * onDismissed fires on every close, and onUnitSelected fires only when validation returns
	 * result 2.
	 */
	public interface UnitSelectListener {
		public void onDismissed();
		public void onUnitSelected(InviteUnit unit);
	}
	
	
	/**
	 * Picks a default unit and validates it; the preferences cache is read only when defaultUnit()
	 * yields null. Returning true means a validation request was started, not that it succeeded.
	 */
	public boolean selectCachedUnit(Context context) {
	    InviteUnit unit = this.defaultUnit();
	    if (unit == null) {
	        SharedPreferences prefs = context.getSharedPreferences("inviteUnit", Context.MODE_PRIVATE);
	        String list = prefs.getString("list", null);
	        if (!StringUtils2.isEmpty(list)) {
	            ArrayList<InviteUnit> inviteUnits = JsonParser.getInstance().fromJson(list, (new com.google.gson.reflect.TypeToken<ArrayList<InviteUnit>>() {}).getType());
	            for (InviteUnit u : inviteUnits) {
	                if ("000000".equals(u.getDwcode())) {
	                    unit = u;
	                    break;
	                }
	            }
	        }
	    }
	    if (unit != null) {
	        this.validateUnit(unit);
	        return true;
	    }
	    return false;
	}
	
	// Returns the loaded unit with code "000000", or a newly built one
	private InviteUnit defaultUnit() {
	    if (units != null) {
	        for (InviteUnit unit : units) {
	            if ("000000".equals(unit.getDwcode())) {
	                return unit;
	            }
	        }
	    }
	    // The built unit takes its web URL from ApiUrls and is not added to units.
	    InviteUnit defaultUnit = new InviteUnit();
	    defaultUnit.setDwcode("000000");
	    defaultUnit.setDisplayname("");
	    defaultUnit.setWeburl(ApiUrls.getDefaultUnitWebUrl());
	    return defaultUnit;
	}
	
	/**
	 * Called at the start of every validation callback, whatever the result code.
	 */
	public interface ValidationListener {
	    public void onValidationDone();
	}
	
	public void setValidationListener(ValidationListener validationListener) {
	    this.validationListener = validationListener;
	}
}
