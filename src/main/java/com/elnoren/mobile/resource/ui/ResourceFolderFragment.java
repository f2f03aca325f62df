/*
 * Shows, as a plain text list, the current user's resources taken from ResourceDao2, either those
 * of the folder in the "pid" argument or whatever a subclass's loadResources returns. The list is
 * read again on each onResume, and resources and the adapter are filled in the same order, so a
 * tapped row's position indexes straight into resources. A tap hands the resource to a
 * ResourceOpener, either the one set by setResourceOpener or one made on first use.
 */
package com.elnoren.mobile.resource.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceOpener;
import com.elnoren.mobile.resource.dao.ResourceDao2;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The current user's resources in one folder (arguments "folderName" and "pid"), read from the
 * resource table each time the screen shows; a tap opens the resource.
 */
public class ResourceFolderFragment extends BaseFragment {

    /**
     * Kept index for index with the adapter's rows; the click listener depends on this.
     */
    private final List<Resource> resources = new ArrayList<Resource>();
    private ArrayAdapter<String> adapter;
    private ResourceOpener resourceOpener;

    /**
     * Only the arguments read in onCreateView and loadResources are set here.
     */
    public static ResourceFolderFragment newInstance(String folderName, long pid) {
        ResourceFolderFragment fragment = new ResourceFolderFragment();
        Bundle args = new Bundle();
        args.putString("folderName", folderName);
        args.putLong("pid", pid);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Optional; when none is set before the first tap, the tap creates a default one for the
     * activity.
     */
    public void setResourceOpener(ResourceOpener resourceOpener) {
        this.resourceOpener = resourceOpener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ListView listView = new ListView(inflater.getContext());
        adapter = new ArrayAdapter<String>(inflater.getContext(), android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Created lazily because the activity is only needed, and known, at tap time.
                if (resourceOpener == null) {
                    resourceOpener = new ResourceOpener(getActivity());
                }
                resourceOpener.openResource(resources.get(position));
            }
        });
        Bundle args = getArguments();
        if (args != null && args.getString("folderName") != null) {
            getActivity().setTitle(args.getString("folderName"));
        }
        return listView;
    }

    @Override
    public void onResume() {
        super.onResume();
        reload();
    }

    /** Reads the list again and shows it. */
    protected void reload() {
        // Resources are read for the logged-in user's id, so no rows belong to another user.
        String owner = LoginManager.getInstance(getActivity()).getCurrentUser().getId();
        // Cleared before refilling so each reload replaces the list rather than appending to it.
        resources.clear();
        resources.addAll(loadResources(ResourceDao2.getInstance(getActivity()), owner));
        // The adapter is rebuilt from the new list in the same order, keeping positions in step
        // with resources.
        adapter.clear();
        for (Resource resource : resources) {
            adapter.add(getTitle(resource));
        }
    }

    /** The resources this screen lists. */
    protected List<Resource> loadResources(ResourceDao2 dao, String owner) {
        // Without arguments the folder id is 0.
        Bundle args = getArguments();
        return dao.getByFolder(owner, args == null ? 0 : args.getLong("pid"));
    }

    /** The name the content JSON gives the resource, else its category name. */
    private static String getTitle(Resource resource) {
        try {
            JSONObject content = new JSONObject(resource.getContent());
            // Keys are tried in this order and the first with a non-empty value wins, e.g.
            // {"name":"","title":"Maths"} gives "Maths".
            for (String key : new String[]{"name", "title", "resTitle", "folderName", "channel"}) {
                if (content.optString(key).length() > 0) {
                    return content.optString(key);
                }
            }
        } catch (Exception e) {
            // not JSON: fall back to the category name
        }
        // Reached when the content is not a JSON object or none of the keys has a non-empty value.
        return resource.getCataName();
    }
}
