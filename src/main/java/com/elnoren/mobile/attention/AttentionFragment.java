package com.elnoren.mobile.attention;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.elnoren.mobile.R;
import com.elnoren.mobile.contacts.ui.ContactsListFragment;

/**
 * The attention page: a title bar over a contacts list. The list hides its own title bar and
 * uses this page's right button instead.
 */
public class AttentionFragment extends Fragment {
    private Button rightButton;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_attention, container, false);
        rightButton = (Button) view.findViewById(R.id.btnRight);
        // After recreation the child manager restores the list itself; adding it again would stack
        // a second one.
        if (savedInstanceState == null) {
            ContactsListFragment list = new ContactsListFragment();
            // The list gets a copy of this page's arguments, e.g. "refresh", or an empty Bundle
            // when there are none.
            list.setArguments(getArguments() != null ? new Bundle(getArguments()) : new Bundle());
            getChildFragmentManager().beginTransaction().add(R.id.flContainer, list).commit();
        }
        return view;
    }

    /**
     * This is null until onCreateView has run.
     */
    public Button getRightButton() {
        return rightButton;
    }
}
