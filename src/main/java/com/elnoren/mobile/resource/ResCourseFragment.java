/*
 * Supplies the folder fragment with only the owner's resources of category 100000002 from the
 * local store.
 */
package com.elnoren.mobile.resource;

import com.elnoren.mobile.resource.dao.ResourceDao2;
import com.elnoren.mobile.resource.ui.ResourceFolderFragment;

import java.util.List;

/**
 * The current user's courses (cataid 100000002).
 */
public class ResCourseFragment extends ResourceFolderFragment {

    @Override
    protected List<Resource> loadResources(ResourceDao2 dao, String owner) {
        return dao.getByOwnerAndCata(owner, "100000002");
    }
}
