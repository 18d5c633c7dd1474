package com.ixrovio.mdm.rest.v1.oauth2.type;

/**
 * What a provider reads from the user-info response.
 */
public record HttpResponse(int statusCode, String body) {
}
