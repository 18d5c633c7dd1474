/*
 * CXF receive-phase interceptor that handles Kerberos single sign-on for login requests and
 * ignores every other URI. When a login carries "Single-Sign-On: true" without an Authorization
 * header, it aborts the chain and replies directly with 401 and "WWW-Authenticate: Negotiate".
 * Otherwise, it looks for a Negotiate or Kerberos Authorization value and base64-decodes the
 * ticket. It authenticates the ticket through the Kerberos service provider and stores the result
 * in the Spring security context.
 */
package com.ixrovio.mdm.sso.kerberos.service.security.interceptor;

import static com.ixrovio.mdm.sso.kerberos.configuration.SsoKerberosModuleConstants.BEAN_NAME_KERBEROS_AUTHENTICATION_PROVIDER;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

import org.apache.cxf.endpoint.Endpoint;
import org.apache.cxf.helpers.CastUtils;
import org.apache.cxf.interceptor.Fault;
import org.apache.cxf.message.Exchange;
import org.apache.cxf.message.Message;
import org.apache.cxf.phase.AbstractPhaseInterceptor;
import org.apache.cxf.phase.Phase;
import org.apache.cxf.transport.Conduit;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.crypto.codec.Base64;
import org.springframework.security.kerberos.authentication.KerberosServiceRequestToken;
import org.springframework.stereotype.Component;

@Component
public class KerberosAuthenticationRequestInterceptor extends AbstractPhaseInterceptor<Message> {

    /**
     * Matched with contains, so any URI with "/login" anywhere in it counts as a login request.
     */
    private static final String URI_LOGIN = "/login";
    private static final String EMPTY = "";

    private static final String PROTOCOL_HEADERS = Message.PROTOCOL_HEADERS;
    private static final String SSO_HEADER = "Single-Sign-On";
    private static final String WWW_AUTHENTICATE = "WWW-Authenticate";
    private static final String NEGOTIATE_SCHEME = "Negotiate";
    /**
     * Includes the trailing space, which is removed together with the scheme before decoding.
     */
    private static final String KERBEROS = "Kerberos ";
    /**
     * Authorization values starting with this prefix are skipped, even though they also start with
     * "Negotiate".
     */
    private static final String NTLMSSP_PREFIX = "Negotiate TlRMTVNTUA";

    private final AuthenticationProvider authenticationProvider;

    public KerberosAuthenticationRequestInterceptor(
            @Autowired @Qualifier(BEAN_NAME_KERBEROS_AUTHENTICATION_PROVIDER) AuthenticationProvider authenticationProvider) {
        // RECEIVE is an early inbound phase, so the challenge or the authentication happens before
        // the service is invoked.
        super(Phase.RECEIVE);
        this.authenticationProvider = authenticationProvider;
    }

    @Override
    public void handleMessage(Message inMessage) {
        String requestURI = (String) inMessage.get(Message.REQUEST_URI);

        // The SSO check runs only for login URIs. When it has already written a 401 and aborted
        // the chain, nothing more is done here.
        if (!requestURI.contains(URI_LOGIN) || negotiateIfSso(inMessage)) {
            return;
        }

        Map<String, List<String>> protocolHeaders = CastUtils.cast((Map) inMessage.get(PROTOCOL_HEADERS));
        List<String> authHeaders = protocolHeaders.get(HttpHeaders.AUTHORIZATION);
        // A login with neither the SSO flag nor an Authorization header passes through untouched.
        if (authHeaders == null) {
            return;
        }

        // If several headers match, findAny picks one of them; values with other schemes, such as
        // Basic, are ignored.
        Optional<String> kerberosHeader = authHeaders.stream()
                .filter(header -> !header.startsWith(NTLMSSP_PREFIX))
                .filter(header -> header.startsWith(NEGOTIATE_SCHEME) || header.startsWith(KERBEROS))
                .findAny();

        // Any exception thrown by the provider during authentication is not caught and propagates
        // out of handleMessage.
        kerberosHeader.ifPresent(this::validateTicketOrElseThrow);
    }

    /**
     * Answers with a 401 Negotiate challenge when an SSO login is requested without credentials.
     */
    private boolean negotiateIfSso(Message inMessage) {
        Map<String, List<String>> protocolHeaders = CastUtils.cast((Map) inMessage.get(PROTOCOL_HEADERS));
        List<String> ssoHeaderValues = protocolHeaders.get(SSO_HEADER);

        // The header list must contain exactly the string "true". Values such as "TRUE" or "yes"
        // do not trigger the challenge.
        boolean isSsoLogin = ssoHeaderValues != null &&
                ssoHeaderValues.contains(Boolean.TRUE.toString()) && protocolHeaders.get(HttpHeaders.AUTHORIZATION) == null;
        if (!isSsoLogin) {
            return false;
        }

        Message outMessage = getOutMessage(inMessage);
        // A 401 with "WWW-Authenticate: Negotiate" is the SPNEGO challenge that prompts the client
        // to retry with a ticket in Authorization.
        outMessage.put(Message.RESPONSE_CODE, HttpStatus.UNAUTHORIZED.value());

        Map<String, List<String>> headers = CastUtils.cast((Map) outMessage.get(PROTOCOL_HEADERS));
        // Writes into the fresh case-insensitive header map that getOutMessage installs.
        headers.put(WWW_AUTHENTICATE, Collections.singletonList(NEGOTIATE_SCHEME));
        stopChain(inMessage, outMessage);

        return true;
    }

    private void validateTicketOrElseThrow(String header) {
        // Example: "Negotiate abc=" and "Kerberos abc=" both become "abc=" once the scheme text is
        // removed and the whitespace trimmed.
        byte[] base64Token = header.replace(NEGOTIATE_SCHEME, EMPTY).replace(KERBEROS, EMPTY).trim().getBytes(StandardCharsets.UTF_8);
        byte[] kerberosTicket = Base64.decode(base64Token);

        KerberosServiceRequestToken authenticationRequest = new KerberosServiceRequestToken(kerberosTicket);

        // The Authentication returned by the provider is stored, not the request token, so the
        // context holds the provider's validated result.
        Authentication authentication = authenticationProvider.authenticate(authenticationRequest);
        SecurityContextHolder.getContext().setAuthentication(authentication);
    }

    private Message getOutMessage(Message inMessage) {
        Exchange exchange = inMessage.getExchange();
        Message outMessage = exchange.getOutMessage();
        // No out message may exist yet at receive time, so one is created from the endpoint's
        // binding and attached to the exchange.
        if (outMessage == null) {
            Endpoint endpoint = exchange.get(Endpoint.class);
            outMessage = endpoint.getBinding().createMessage();
            exchange.setOutMessage(outMessage);
        }
        // Copies the inbound properties so the conduit can see the request context. The response
        // code set afterwards overrides any copied one; the request's headers (its Content-Length
        // among them) are not the response's, so the out message gets headers of its own.
        outMessage.putAll(inMessage);
        outMessage.put(PROTOCOL_HEADERS, new TreeMap<>(String.CASE_INSENSITIVE_ORDER));

        return outMessage;
    }

    private void stopChain(Message inMessage, Message outMessage) {
        // Aborting first stops the remaining inbound interceptors and the service from running;
        // the response is then written directly over the back channel.
        inMessage.getInterceptorChain().abort();
        try {
            // Preparing the conduit supplies the out message's output stream, which close then
            // flushes and closes to send the 401 with an empty body.
            getConduit(inMessage).prepare(outMessage);
            close(outMessage);
        } catch (IOException ioe) {
            // The IOException is wrapped in a CXF Fault so that it goes through CXF's fault
            // handling.
            throw new Fault(ioe);
        }
    }

    private Conduit getConduit(Message inMessage) throws IOException {
        Exchange exchange = inMessage.getExchange();
        // The back channel is the conduit to the caller. It is stored on the exchange so that the
        // response path uses the same conduit.
        Conduit conduit = exchange.getDestination().getBackChannel(inMessage);
        exchange.setConduit(conduit);

        return conduit;
    }

    private void close(Message outMessage) throws IOException {
        OutputStream os = outMessage.getContent(OutputStream.class);
        os.flush();
        os.close();
    }
}
