package com.ixrovio.mdm.sso.kerberos.exception;

import org.unidata.mdm.system.exception.ExceptionId;

/**
 * This is the exception id holder for the sso kerberos module
 *
 */
public class KerberosExceptionIds {

    /**
     * Can't find user by username.
     */
    public static final ExceptionId EX_USER_NOT_FOUND_BY_LOGIN =
            new ExceptionId("EX_USER_NOT_FOUND_BY_LOGIN", "sso.kerberos.user.not.found.by.username");
}
