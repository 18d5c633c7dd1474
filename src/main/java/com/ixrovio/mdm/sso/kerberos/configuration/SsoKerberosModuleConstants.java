/*
 * Holds the bean names under which the two Kerberos authentication providers are injected by
 * qualifier.
 */
package com.ixrovio.mdm.sso.kerberos.configuration;

/**
 * Injection names.
 */
public class SsoKerberosModuleConstants {

    /**
     * The login provider is injected into KerberosSecurityDataSource, and the service provider
     * into the request interceptor.
     */
    public static final String BEAN_NAME_KERBEROS_LOGIN_PROVIDER              = "kerberosLoginAuthenticationProvider";
    public static final String BEAN_NAME_KERBEROS_AUTHENTICATION_PROVIDER     = "kerberosServiceAuthenticationProvider";

}
