/*
 * Starts a Spring context from a settings file, runs the SSO Kerberos module's install, start and
 * after-startup hooks, then publishes a CXF JAX-RS endpoint on localhost whose only resource is
 * POST /login. Incoming requests pass the module's KerberosAuthenticationRequestInterceptor before
 * LoginResource, which puts the form fields into an AuthenticationRequestContext and asks
 * SecurityService to log it in. Business exceptions become 401 answers with text from the module's
 * message bundles. Both inner classes use the outer context and messages, so they work only while
 * the instance is open, and close undoes startup in reverse order: server, module, context.
 */
package com.ixrovio.mdm.example;

import static org.unidata.mdm.core.type.security.AuthenticationSystemParameter.PARAM_USER_NAME;
import static org.unidata.mdm.core.type.security.AuthenticationSystemParameter.PARAM_USER_PASSWORD;

import java.io.IOException;
import java.util.Locale;

import javax.ws.rs.DefaultValue;
import javax.ws.rs.FormParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;

import com.ixrovio.mdm.sso.kerberos.configuration.SsoKerberosModuleConfiguration;
import com.ixrovio.mdm.sso.kerberos.module.SsoKerberosModule;
import com.ixrovio.mdm.sso.kerberos.service.security.interceptor.KerberosAuthenticationRequestInterceptor;

import org.apache.cxf.endpoint.Server;
import org.apache.cxf.jaxrs.JAXRSServerFactoryBean;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.support.ResourceBundleMessageSource;
import org.springframework.core.io.support.ResourcePropertySource;
import org.springframework.security.core.context.SecurityContextHolder;
import org.unidata.mdm.core.context.AuthenticationRequestContext;
import org.unidata.mdm.core.service.SecurityService;
import org.unidata.mdm.core.service.impl.SystemSecurityDataSourceComponent;
import org.unidata.mdm.system.exception.PlatformBusinessException;
import org.unidata.mdm.system.service.AfterModuleStartup;

/**
 * Does the platform's part for this module, which the platform itself would do: it creates the
 * Spring context, runs the module's lifecycle and serves POST /login through CXF with the module's
 * interceptor.
 */
public class PlatformExample implements AutoCloseable {

    private final AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
    private final SsoKerberosModule module = new SsoKerberosModule();
    private final ResourceBundleMessageSource messages = new ResourceBundleMessageSource();
    private final Server server;
    private final String address;

    public PlatformExample(String settingsFile) throws IOException {
        // The settings file goes first among property sources, so its values win over any other
        // source; the "file:" prefix makes the path a filesystem resource, and a missing file
        // throws IOException.
        context.getEnvironment().getPropertySources().addFirst(new ResourcePropertySource("file:" + settingsFile));
        // Platform beans and the module's scanned beans must all be registered before refresh,
        // since the context takes no new definitions after it.
        context.registerBean(SecurityService.class);
        context.registerBean(SystemSecurityDataSourceComponent.class);
        context.scan("com.ixrovio.mdm.sso.kerberos");
        context.refresh();

        // A mismatch stops startup before the module is installed.
        if (!module.getId().equals(SsoKerberosModuleConfiguration.ID.getConfigurationId())) {
            throw new IllegalStateException("Module and configuration ids differ: " + module.getId());
        }
        // Install, start and the after-startup hooks run in this order, and the message basenames
        // are set only once the module has started.
        module.install();
        module.start();
        context.getBeansOfType(AfterModuleStartup.class).values().forEach(AfterModuleStartup::afterModuleStartup);
        // BusinessExceptionMapper resolves its texts from these basenames; without them its
        // message lookups would find nothing.
        messages.setBasenames(module.getResourceBundleBasenames());

        address = "http://localhost:" + context.getEnvironment().getRequiredProperty("server.port") + "/";
        JAXRSServerFactoryBean factory = new JAXRSServerFactoryBean();
        factory.setAddress(address);
        factory.setServiceBean(new LoginResource());
        factory.setProvider(new BusinessExceptionMapper());
        // The interceptor comes from the context so it shares the module's beans; it runs on each
        // incoming message before the resource.
        factory.getInInterceptors().add(context.getBean(KerberosAuthenticationRequestInterceptor.class));
        server = factory.create();
    }

    public String getAddress() {
        return address;
    }

    @Override
    public void close() {
        server.destroy();
        module.stop();
        context.close();
    }

    /**
     * Takes the settings path as the first argument, closes through a shutdown hook and blocks the
     * main thread on itself until the JVM exits.
     */
    public static void main(String[] args) throws Exception {
        PlatformExample example = new PlatformExample(args[0]);
        Runtime.getRuntime().addShutdownHook(new Thread(example::close));
        System.out.println("Serving POST " + example.getAddress() + "login; stop with Ctrl-C");
        Thread.currentThread().join();
    }

    /** Answers a business exception with 401 and the message that the module's bundle holds for its id. */
    public class BusinessExceptionMapper implements ExceptionMapper<PlatformBusinessException> {

        @Override
        public Response toResponse(PlatformBusinessException e) {
            // Every business exception answers 401; only the text varies, looked up by the
            // exception id's message key in the default locale.
            return Response.status(Response.Status.UNAUTHORIZED)
                    .entity(messages.getMessage(e.getId().messageKey(), null, Locale.getDefault()))
                    .type(MediaType.TEXT_PLAIN).build();
        }
    }

    @Path("/login")
    public class LoginResource {

        /**
         * Missing form fields arrive as empty strings, which the Kerberos path uses as its
         * empty-credentials login.
         */
        @POST
        public Response login(@FormParam("userName") @DefaultValue("") String userName,
                              @FormParam("password") @DefaultValue("") String password) {
            try {
                AuthenticationRequestContext request = new AuthenticationRequestContext();
                request.getParams().put(PARAM_USER_NAME, userName);
                request.getParams().put(PARAM_USER_PASSWORD, password);
                // A null user means no provider took the request, answered as 401 with no body.
                if (context.getBean(SecurityService.class).login(request) == null) {
                    return Response.status(Response.Status.UNAUTHORIZED).build();
                }
                // The name is read back from the request context, not the form field: in the tests
                // an empty userName comes back as the ticket's user, e.g. "alice", followed by a
                // space and the authorities list.
                return Response.ok(request.getParam(PARAM_USER_NAME) + " "
                        + SecurityContextHolder.getContext().getAuthentication().getAuthorities(), MediaType.TEXT_PLAIN).build();
            } finally {
                // Clearing in finally keeps one request's authentication from staying on the
                // worker thread for the next request, on success and failure alike.
                SecurityContextHolder.clearContext();
            }
        }
    }
}
