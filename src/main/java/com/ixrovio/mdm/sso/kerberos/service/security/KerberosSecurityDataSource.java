/*
 * Registers a security data source named "kerberos" with the platform's SecurityService once
 * module startup has finished. Authentication uses the provider injected under the Kerberos login
 * bean name. Interception, authorization and profiles are delegated to the system security data
 * source component. As a result, this source differs from the system one only in how users are
 * authenticated.
 */
package com.ixrovio.mdm.sso.kerberos.service.security;

import static com.ixrovio.mdm.sso.kerberos.configuration.SsoKerberosModuleConstants.BEAN_NAME_KERBEROS_LOGIN_PROVIDER;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.unidata.mdm.core.service.SecurityService;
import org.unidata.mdm.core.service.impl.SystemSecurityDataSourceComponent;
import org.unidata.mdm.core.type.security.SecurityDataSource;
import org.unidata.mdm.core.type.security.provider.AuthenticationProvider;
import org.unidata.mdm.core.type.security.provider.AuthorizationProvider;
import org.unidata.mdm.core.type.security.provider.InterceptionProvider;
import org.unidata.mdm.core.type.security.provider.ProfileProvider;
import org.unidata.mdm.system.service.AfterModuleStartup;

@Service
public class KerberosSecurityDataSource implements SecurityDataSource, AfterModuleStartup {

    /**
     * Returned as both name and description.
     */
    private static final String KERBEROS = "kerberos";
    @Autowired
    private SystemSecurityDataSourceComponent systemSecurityDataSourceComponent;

    @Autowired
    private SecurityService securityService;

    @Autowired
    @Qualifier(BEAN_NAME_KERBEROS_LOGIN_PROVIDER)
    private AuthenticationProvider authenticationProvider;

    @Override
    public String getName() {
        return KERBEROS;
    }

    @Override
    public String getDescription() {
        return KERBEROS;
    }

    @Override
    public InterceptionProvider getInterceptionProvider() {
        // Delegated on each call rather than cached, so it always reflects the system component's
        // current provider.
        return systemSecurityDataSourceComponent.getInterceptionProvider();
    }

    @Override
    public AuthenticationProvider getAuthenticationProvider() {
        return authenticationProvider;
    }

    @Override
    public AuthorizationProvider getAuthorizationProvider() {
        return systemSecurityDataSourceComponent.getAuthorizationProvider();
    }

    @Override
    public ProfileProvider getProfileProvider() {
        return systemSecurityDataSourceComponent.getProfileProvider();
    }

    @Override
    public void afterModuleStartup() {
        // Runs in afterModuleStartup, by which point all autowired fields are set. The registered
        // instance therefore already has its providers.
        securityService.register(this);
    }
}
