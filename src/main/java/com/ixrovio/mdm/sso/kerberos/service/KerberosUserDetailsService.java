/*
 * Contract for resolving a Kerberos principal name to platform user details, failing when no such
 * user exists.
 */
package com.ixrovio.mdm.sso.kerberos.service;

import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.unidata.mdm.core.type.security.UserDetails;

public interface KerberosUserDetailsService {

    UserDetails loadUserByUsername(String username) throws UsernameNotFoundException;
}
