package com.ixrovio.mdm.rest.v1.oauth2.type;

/**
 * What a provider extracts from the user-info response.
 */
public record OAuth2UserInfo(String login, String email) {
}
