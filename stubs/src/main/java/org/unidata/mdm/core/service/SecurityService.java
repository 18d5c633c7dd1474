/* Stand-in for the MDM platform class of this name: the platform loads this module and cannot be had here. */
package org.unidata.mdm.core.service;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.unidata.mdm.core.context.AuthenticationRequestContext;
import org.unidata.mdm.core.type.security.SecurityDataSource;
import org.unidata.mdm.core.type.security.UserDetails;

public class SecurityService {

    private final List<SecurityDataSource> dataSources = new CopyOnWriteArrayList<>();

    public void register(SecurityDataSource dataSource) {
        dataSources.add(dataSource);
    }

    /**
     * Asks each registered source's authentication provider in turn; the first user returned wins.
     *
     * @return the user, or null when no provider logs the request in
     */
    public UserDetails login(AuthenticationRequestContext context) {
        for (SecurityDataSource dataSource : dataSources) {
            UserDetails user = dataSource.getAuthenticationProvider().login(context);
            if (user != null) {
                return user;
            }
        }
        return null;
    }
}
