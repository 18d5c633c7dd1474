/*
 * Describes one OAuth2 provider: its client credentials, scope, authorization, token and user-info
 * endpoints, and how a user-info HTTP response becomes an OAuth2UserInfo.
 */
package com.ixrovio.mdm.rest.v1.oauth2.type;

public interface OAuth2Provider {
    String getId();

    String getClientId();

    String getClientSecret();

    /**
     *Get scope value.
     *
     * @return scope value
     */
    String getScope();

    String getAuthorizationUri();

    String getTokenUri();

    boolean isBasicAuthenticationForTokenRequest();

    String getUserInfoUri();

    OAuth2UserInfo extractUserInfo(HttpResponse userInfoResponse);
}
