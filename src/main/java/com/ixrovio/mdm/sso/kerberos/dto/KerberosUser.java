/*
 * Platform user details keyed by a fixed login name, plus an email address and a notification
 * flag.
 */
package com.ixrovio.mdm.sso.kerberos.dto;

import java.util.Optional;

import org.unidata.mdm.core.type.security.UserDetails;

public class KerberosUser extends UserDetails {

    private final String login;
    private boolean emailNotification;
    private String email;

    public KerberosUser(String login) {
        this.login = login;
    }

    public String getLogin() {
        return login;
    }

    public Boolean isEmailNotification() {
        return emailNotification;
    }

    public void setEmailNotification(Boolean emailNotification) {
        // Only Boolean.TRUE gives true; null and false both store false.
        this.emailNotification = Boolean.TRUE.equals(emailNotification);
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        // Null is stored as an empty string, so getEmail returns null only when setEmail was never
        // called.
        this.email = Optional.ofNullable(email).orElse("");
    }
}
