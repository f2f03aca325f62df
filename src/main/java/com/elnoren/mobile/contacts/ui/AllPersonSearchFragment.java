package com.elnoren.mobile.contacts.ui;

import android.app.Activity;
import android.content.Intent;

/**
 * 全部人员搜索: the search page of AllPersonSearchActivity. The contacts list searches the people
 * of all units by the keyword the search bar hands it, and in choose mode hands the picked people
 * back.
 */
public class AllPersonSearchFragment extends ContactsListFragment {

    /**
     * The openers (the receiver pickers, the chat picker) read the picked people from the result's
     * "selectedItems".
     */
    @Override
    public void onSearchClick() {
        super.onSearchClick();
        // Set only when the search click finished the activity and someone was picked; the picked
        // departments go back too, as "selectedDeptItems".
        if (getActivity().isFinishing() && !selectedPersons.isEmpty()) {
            getActivity().setResult(Activity.RESULT_OK, new Intent()
                    .putParcelableArrayListExtra("selectedItems", selectedPersons)
                    .putParcelableArrayListExtra("selectedDeptItems", selectedDepts));
        }
    }
}
