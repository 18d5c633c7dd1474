/* Stand-in for the MDM platform class of this name: the platform loads this module and cannot be had here. */
package org.unidata.mdm.core.type.security.provider;

import org.unidata.mdm.core.context.AuthenticationRequestContext;
import org.unidata.mdm.core.type.security.UserDetails;

public interface AuthenticationProvider {

    /** The user, or null when this provider leaves the request to others. */
    UserDetails login(AuthenticationRequestContext authenticationRequestContext);
}
