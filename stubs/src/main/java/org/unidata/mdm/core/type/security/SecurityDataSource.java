/* Stand-in for the MDM platform class of this name: the platform loads this module and cannot be had here. */
package org.unidata.mdm.core.type.security;

import org.unidata.mdm.core.type.security.provider.AuthenticationProvider;
import org.unidata.mdm.core.type.security.provider.AuthorizationProvider;
import org.unidata.mdm.core.type.security.provider.InterceptionProvider;
import org.unidata.mdm.core.type.security.provider.ProfileProvider;

public interface SecurityDataSource {

    String getName();

    String getDescription();

    InterceptionProvider getInterceptionProvider();

    AuthenticationProvider getAuthenticationProvider();

    AuthorizationProvider getAuthorizationProvider();

    ProfileProvider getProfileProvider();
}
