/* Stand-in for the MDM platform class of this name: the platform loads this module and cannot be had here. */
package org.unidata.mdm.core.type.security;

import java.util.List;

public abstract class UserDetails {

    /** Null until the user store has filled the profile. */
    private List<Right> rights;

    public abstract String getLogin();

    public boolean hasProfile() {
        return rights != null;
    }

    public List<Right> getRights() {
        return rights;
    }

    public void setRights(List<Right> rights) {
        this.rights = rights;
    }
}
