/*
 * Completes a platform login from an existing Kerberos authentication instead of from credentials.
 * A request counts as single sign-on only when both user name and password are empty. In that case
 * the current Spring Security context must hold an authenticated KerberosUser principal, whose
 * login is written back into the request and which is returned as the user. Any other case returns
 * null.
 */
package com.ixrovio.mdm.sso.kerberos.service.security.provider;

import static com.ixrovio.mdm.sso.kerberos.configuration.SsoKerberosModuleConstants.BEAN_NAME_KERBEROS_LOGIN_PROVIDER;

import com.ixrovio.mdm.sso.kerberos.dto.KerberosUser;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Component;
import org.unidata.mdm.core.context.AuthenticationRequestContext;
import org.unidata.mdm.core.type.security.AuthenticationSystemParameter;
import org.unidata.mdm.core.type.security.UserDetails;
import org.unidata.mdm.core.type.security.provider.AuthenticationProvider;

@Component(BEAN_NAME_KERBEROS_LOGIN_PROVIDER)
public class KerberosLoginProvider implements AuthenticationProvider {
    /**
     * True when nothing usable is present: no authentication, one not marked authenticated, or a
     * principal that is not a KerberosUser.
     */
    private static boolean notKerberosAuthenticated(Authentication authentication) {
        return authentication == null
                || !authentication.isAuthenticated()
                || authentication.getPrincipal() == null
                || !(authentication.getPrincipal() instanceof KerberosUser);
    }

    @Override
    public UserDetails login(AuthenticationRequestContext authenticationRequestContext) {
        // Empty credentials mean the login relies on an already established Kerberos authentication
        boolean isSso = ((String) authenticationRequestContext.getParam(AuthenticationSystemParameter.PARAM_USER_NAME)).isEmpty()
                && ((String) authenticationRequestContext.getParam(AuthenticationSystemParameter.PARAM_USER_PASSWORD)).isEmpty();
        // A non-empty name or password means an ordinary credential login, which this provider
        // leaves alone.
        if (!isSso) {
            return null;
        }
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        if (notKerberosAuthenticated(authentication)) {
            return null;
        }
        KerberosUser user = (KerberosUser) authentication.getPrincipal();
        // Fills in the request's user name with the Kerberos login, since the request arrived with
        // an empty one.
        authenticationRequestContext.getParams().put(AuthenticationSystemParameter.PARAM_USER_NAME, user.getLogin());
        return user;
    }
}
