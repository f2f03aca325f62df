package com.elnoren.mobile.main.Model;

/**
 * What the logged-in user may do as an administrator: role 1 may freeze accounts, any role above
 * 0 sees people's puids.
 */
public class CurrentUserAuth {

    private final int role;

    /**
     * Stored as given with no range check. AuthManager passes UserInfo.getRights() as the role.
     */
    public CurrentUserAuth(int role) {
        this.role = role;
    }

    public int getRole() {
        return role;
    }
}
