/*
 * Lists the names of one person group's members in a plain list built in code, taking the group
 * from the fragment's arguments and its members from ContactManager by the group's id.
 */
package com.elnoren.mobile.contacts.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.elnoren.mobile.contacts.ContactManager;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.PersonGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The members of one of the user's person groups (argument "personGroup"), by name.
 */
public class PersonGroupContactsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments must hold a PersonGroup under "personGroup"; it is read with no null
        // check.
        PersonGroup group = getArguments().getParcelable("personGroup");
        List<String> names = new ArrayList<>();
        // Names are listed in the order getGroupMembers returns the people.
        for (ContactPersonInfo person : ContactManager.getInstance(getContext()).getGroupMembers(group.getId())) {
            names.add(person.getName());
        }
        // The title goes on the host activity, so it changes for whatever screen holds this
        // fragment.
        getActivity().setTitle(group.getName());
        ListView listView = new ListView(getContext());
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names));
        return listView;
    }
}
