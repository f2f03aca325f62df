/*
 * Lists every resource the current user owns, by letting the base folder screen load them with
 * getByOwner instead of by folder. Any caller of notifyDataChanged posts an EventBus event, and
 * each instance registered between onCreate and onDestroy answers by reading the table again if it
 * has a view.
 */
package com.elnoren.mobile.resource.ui;

import android.app.Activity;
import android.os.Bundle;

import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.dao.ResourceDao2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.List;

/**
 * All of the current user's subscribed resources. notifyDataChanged makes every shown list
 * read the table again.
 */
public class MyAndFriendsSubDataFragment extends ResourceFolderFragment {

    /** EventBus event: the subscriptions changed. */
    public static class DataChangedEvent {
    }

    /**
     * The activity argument plays no part; the event goes to every registered instance.
     */
    public static void notifyDataChanged(Activity activity) {
        EventBus.getDefault().post(new DataChangedEvent());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so the bus never keeps a destroyed fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onDataChanged(DataChangedEvent event) {
        // reload fills the adapter made in onCreateView, so an event that arrives while there is
        // no view is ignored; onResume reloads anyway.
        if (getView() != null) {
            reload();
        }
    }

    @Override
    protected List<Resource> loadResources(ResourceDao2 dao, String owner) {
        return dao.getByOwner(owner);
    }
}
