/*
 * Supplies contact search suggestions for a filterable list such as an autocomplete field. The
 * filter searches ContactManager with the typed text, fills in chat details, and clears each
 * result's school name and department. It hands the list back to publishResults, which replaces
 * the adapter's items and refreshes the rows. Each row reuses a PersonItemView with its actions
 * and labels hidden, and a chosen suggestion converts to an empty string.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.manager.ChatContactManager;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.ContactManager;
import com.elnoren.mobile.contacts.widget.PersonItemView;

import java.util.ArrayList;
import java.util.List;

public class PersonSearchAdapter extends BaseAdapter implements Filterable {

	private Context context;
	private Filter filter;

	private ContactManager contactManager;
	/**
	 * Changed only in publishResults, which Filter runs on the main thread, so the adapter's reads
	 * and writes share one thread.
	 */
	private List<ContactPersonInfo> items = new ArrayList<>();

	public PersonSearchAdapter(Context context) {
		this.context = context;
		contactManager = ContactManager.getInstance(context);
		filter = new PersonFilter();
	}

	@Override
	public Filter getFilter() {
		return filter;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions and carry no contact identity.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return bindView(items.get(position), convertView);
	}
	
	protected View bindView(ContactPersonInfo personInfo, View convertView) {
		// A recycled view is reused only when it is a PersonItemView. Otherwise the row is
		// inflated without a parent, and the cast below relies on item_person's root being that
		// type.
		if (convertView == null || !(convertView instanceof PersonItemView)) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_person, null);
		}
		PersonItemView itemView = (PersonItemView) convertView;
		itemView.bindPerson(personInfo, 0);
		// Action buttons, attention labels and the self-created label are all hidden so search
		// rows show only the person.
		itemView.setActionVisibility(false, false);
		itemView.attentionLabel.setVisibility(View.GONE);
		itemView.attentionLayout.setVisibility(View.GONE);
		itemView.selfCreateLabel.setVisibility(View.GONE);
		return convertView;
	}

	private class PersonFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// Filter calls this on a worker thread. The returned objects are then changed in
			// place: school name and department are set to null.
			List<ContactPersonInfo> persons =
					contactManager.searchPersons(constraint.toString());
			ChatContactManager.getInstance(context).fillInfo(persons);
			for(ContactPersonInfo p : persons) {
				p.setSchoolname(null);
				p.setDept(null);
			}
			FilterResults results = new FilterResults();
			results.count = persons.size();
			results.values = persons;

			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// A null result or an empty constraint returns early, so the previous suggestions stay
			// in the list.
			if (results == null || TextUtils.isEmpty(constraint)) {
				return;
			}
			items.clear();
			List<ContactPersonInfo> persons = (List<ContactPersonInfo>) results.values;
			items.addAll(persons);
			notifyDataSetChanged();
		}

		@Override
		public CharSequence convertResultToString(Object resultValue) {
			return "";
		}
	}

	interface PersonSelectListener {

		void onPersonSelected(ContactPersonInfo personInfo);
	}
}
