/*
 * Turns an authenticated Kerberos principal into a platform user. It strips the configured realm
 * suffix and loads the user through the system security data source. A user that still has no
 * profile after loading is reported as not found through the module's exception id.
 */
package com.ixrovio.mdm.sso.kerberos.service.impl;

import com.ixrovio.mdm.sso.kerberos.dto.KerberosUser;
import com.ixrovio.mdm.sso.kerberos.exception.KerberosExceptionIds;
import com.ixrovio.mdm.sso.kerberos.service.KerberosUserDetailsService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.unidata.mdm.core.service.impl.SystemSecurityDataSourceComponent;
import org.unidata.mdm.core.type.security.UserDetails;
import org.unidata.mdm.system.exception.PlatformBusinessException;

@Service
public class KerberosUserDetailsServiceImpl implements KerberosUserDetailsService {

    private static final String EMPTY = "";

    @Autowired
    private SystemSecurityDataSourceComponent securityDataSource;

    @Value("${security.kerberos.realm}")
    private String realm;

    @Override
    public UserDetails loadUserByUsername(final String username) {

        KerberosUser user = new KerberosUser(username.replace("@" + realm, EMPTY));
        securityDataSource.load(user);

        // Throws PlatformBusinessException instead of UsernameNotFoundException, so callers
        // receive the module's EX_USER_NOT_FOUND_BY_LOGIN id.
        if (!user.hasProfile()) {
            throw new PlatformBusinessException("User not found by username. Sync with AD required.",
                    KerberosExceptionIds.EX_USER_NOT_FOUND_BY_LOGIN);
        }

        return user;
    }
}
