/* Stand-in for the MDM platform class of this name: the platform loads this module and cannot be had here. */
package org.unidata.mdm.core.service.impl;

import java.util.Arrays;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.unidata.mdm.core.type.security.Right;
import org.unidata.mdm.core.type.security.UserDetails;
import org.unidata.mdm.core.type.security.provider.AuthorizationProvider;
import org.unidata.mdm.core.type.security.provider.InterceptionProvider;
import org.unidata.mdm.core.type.security.provider.ProfileProvider;

/**
 * The user store: each setting security.system.user.&lt;login&gt;=&lt;resourceId&gt;,... is one user
 * with those rights.
 */
public class SystemSecurityDataSourceComponent implements InterceptionProvider, AuthorizationProvider, ProfileProvider {

    private static final String USER_PREFIX = "security.system.user.";

    @Autowired
    private Environment environment;

    /**
     * Gives a known user its profile and rights; an unknown one is left without a profile.
     */
    public void load(UserDetails user) {
        String rights = environment.getProperty(USER_PREFIX + user.getLogin());
        if (rights != null) {
            user.setRights(Arrays.stream(rights.split(","))
                    .map(String::trim)
                    .filter(resourceId -> !resourceId.isEmpty())
                    .map(Right::new)
                    .toList());
        }
    }

    public InterceptionProvider getInterceptionProvider() {
        return this;
    }

    public AuthorizationProvider getAuthorizationProvider() {
        return this;
    }

    public ProfileProvider getProfileProvider() {
        return this;
    }
}
