/*
 * Starts an in-process Kerby KDC on a free TCP port, exports keys for HTTP/localhost, alice and
 * bob into one keytab, and points the JDK at the krb5.conf the KDC wrote into the work directory.
 * PlatformExample then starts with the example settings, amended to use that keytab and another
 * free port. Each test posts the login form over java.net.http, optionally with the Single-Sign-On
 * header and an Authorization header built by negotiate from the same keytab, and checks status
 * and body. The KDC and platform are shared by all tests and stopped once after them.
 */
package com.ixrovio.mdm.sso.kerberos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.Reader;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.PrivilegedExceptionAction;
import java.util.Base64;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.security.auth.Subject;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;

import com.ixrovio.mdm.example.PlatformExample;
import com.ixrovio.mdm.sso.kerberos.exception.KerberosExceptionIds;

import org.apache.kerby.kerberos.kerb.server.SimpleKdcServer;
import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.Oid;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The login jobs, run through the example's start against an in-process KDC, with tickets from the
 * JDK's GSS-API.
 */
class KerberosLoginTest {

    /**
     * Both fields present but empty, the form a ticket-only login sends.
     */
    private static final String FORM = "userName=&password=";
    /**
     * Header name sent with value "true" to ask for the Kerberos login.
     */
    private static final String SSO = "Single-Sign-On";
    private static final HttpClient HTTP = HttpClient.newHttpClient();

    /**
     * Static so the one directory serves the KDC, keytab and settings for every test.
     */
    @TempDir
    static Path dir;
    private static SimpleKdcServer kdc;
    private static PlatformExample platform;

    @BeforeAll
    static void start() throws Exception {
        kdc = new SimpleKdcServer();
        kdc.setWorkDir(dir.toFile());
        kdc.setKdcRealm("EXAMPLE.COM");
        kdc.setKdcHost("localhost");
        kdc.setAllowUdp(false);
        kdc.setKdcTcpPort(freePort());
        kdc.init();
        kdc.start();
        // The service and both users share one keytab, which the platform reads as its keytab and
        // negotiate reads for client logins.
        kdc.createAndExportPrincipals(dir.resolve("keytab").toFile(), "HTTP/localhost", "alice", "bob");
        // Must be set before any JAAS or GSS use in this JVM, or client logins would not find the
        // KDC.
        System.setProperty("java.security.krb5.conf", dir.resolve("krb5.conf").toString());

        Properties settings = new Properties();
        // Resolved against the working directory, so tests run from the project root.
        try (Reader example = Files.newBufferedReader(Path.of("example/example.properties"))) {
            settings.load(example);
        }
        // Only the keytab and port are replaced; every other example setting stays as loaded.
        settings.setProperty("security.kerberos.keytab.file", dir.resolve("keytab").toString());
        settings.setProperty("server.port", String.valueOf(freePort()));
        try (Writer out = Files.newBufferedWriter(dir.resolve("settings.properties"))) {
            settings.store(out, null);
        }
        platform = new PlatformExample(dir.resolve("settings.properties").toString());
    }

    @AfterAll
    static void stop() throws Exception {
        // The platform is closed before the KDC it was configured against.
        platform.close();
        kdc.stop();
    }

    @Test
    void ssoLoginWithoutTicketIsChallengedAndOtherLoginsAreNot() throws Exception {
        // With the SSO header and no ticket the answer is a Negotiate challenge; without that
        // header it is a plain refusal carrying no challenge.
        HttpResponse<String> challenge = post(FORM, SSO, "true");
        assertEquals(401, challenge.statusCode());
        assertEquals("Negotiate", challenge.headers().firstValue("WWW-Authenticate").orElse(null));

        HttpResponse<String> plain = post(FORM, "Accept", "*/*");
        assertEquals(401, plain.statusCode());
        assertTrue(plain.headers().firstValue("WWW-Authenticate").isEmpty());
    }

    @Test
    void ticketOfStoreUserLogsInWithEmptyCredentials() throws Exception {
        HttpResponse<String> response = post(FORM, SSO, "true", "Authorization", negotiate("alice"));
        assertEquals(200, response.statusCode());
        // Body format from LoginResource: the name, a space, then the authorities list.
        assertEquals("alice [ADMIN_SYSTEM_MANAGEMENT, DATA_STEWARD]", response.body());
    }

    @Test
    void ticketOfUserUnknownToStoreIsRefused() throws Exception {
        // bob holds a valid ticket but no user-store entry, so the answer is the mapper's 401 with
        // the bundle text for that exception id.
        HttpResponse<String> response = post(FORM, SSO, "true", "Authorization", negotiate("bob"));
        assertEquals(401, response.statusCode());
        assertEquals(ResourceBundle.getBundle("sso_kerberos_messages")
                .getString(KerberosExceptionIds.EX_USER_NOT_FOUND_BY_LOGIN.messageKey()), response.body());
    }

    @Test
    void tokenThatIsNoTicketLogsNobodyIn() throws Exception {
        String token = Base64.getEncoder().encodeToString("no ticket".getBytes());
        // Expects 500, not 401: the failure is not answered as a business exception.
        assertEquals(500, post(FORM, SSO, "true", "Authorization", "Negotiate " + token).statusCode());
    }

    @Test
    void credentialsAndNtlmTokensAreLeftToOthers() throws Exception {
        // Without the SSO header neither a ticket beside real credentials nor the fixed token is
        // used, so no provider logs in and both get 401.
        assertEquals(401, post("userName=alice&password=secret", "Authorization", negotiate("alice")).statusCode());
        assertEquals(401, post(FORM, "Authorization", "Negotiate TlRMTVNTUAABAAAAB4IIogAAAAAAAAAAAAAAAAAAAAAKAGFKAAAADw==").statusCode());
    }

    /**
     * Extra headers come as name-value pairs; an odd count makes the request builder throw.
     */
    private static HttpResponse<String> post(String form, String... headers) throws Exception {
        HttpRequest request = HttpRequest.newBuilder(URI.create(platform.getAddress() + "login"))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .headers(headers)
                .POST(HttpRequest.BodyPublishers.ofString(form))
                .build();
        return HTTP.send(request, HttpResponse.BodyHandlers.ofString());
    }

    /** A SPNEGO token for HTTP/localhost, made by the JDK's GSS-API for the given principal. */
    private static String negotiate(String principal) throws Exception {
        // Krb5LoginModule options for a keytab login that never prompts.
        Map<String, String> options = Map.of("principal", principal, "useKeyTab", "true", "doNotPrompt", "true",
                "keyTab", dir.resolve("keytab").toString());
        // The inline Configuration returns the same entry for any name, so the empty name works
        // and no JAAS file is needed.
        LoginContext login = new LoginContext("", new Subject(), null, new Configuration() {
            @Override
            public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
                return new AppConfigurationEntry[]{new AppConfigurationEntry("com.sun.security.auth.module.Krb5LoginModule",
                        AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, options)};
            }
        });
        login.login();
        // Running inside doAs lets GSS use the subject's Kerberos credentials; initSecContext with
        // empty input yields the first SPNEGO token for the service principal.
        byte[] token = Subject.doAs(login.getSubject(), (PrivilegedExceptionAction<byte[]>) () -> {
            GSSManager manager = GSSManager.getInstance();
            GSSContext context = manager.createContext(
                    manager.createName("HTTP/localhost@EXAMPLE.COM", new Oid("1.2.840.113554.1.2.2.1")),
                    new Oid("1.3.6.1.5.5.2"), null, GSSContext.DEFAULT_LIFETIME);
            return context.initSecContext(new byte[0], 0, 0);
        });
        return "Negotiate " + Base64.getEncoder().encodeToString(token);
    }

    private static int freePort() throws Exception {
        // Port 0 lets the OS pick a free port, which is read and released for the caller to bind.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
