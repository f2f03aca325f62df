package com.elnoren.mobile.contacts.ui;

/**
 * 全部人员搜索: the search page of AllPersonSearchActivity. The contacts list searches the people
 * of all units by the keyword the search bar hands it, and in choose mode hands the picked people
 * back.
 */
public class AllPersonSearchFragment extends ContactsListFragment {
}
