/*
 * Registers the Kerberos SSO module's Spring configuration with the platform and builds the bean
 * that validates incoming Kerberos tickets. getId returns the shared ID so the platform can pair
 * this configuration with SsoKerberosModule. The validator bean is assembled from two injected
 * properties: the service principal and the keytab file path.
 */
package com.ixrovio.mdm.sso.kerberos.configuration;

import com.ixrovio.mdm.sso.kerberos.module.SsoKerberosModule;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.io.FileSystemResource;
import org.springframework.security.kerberos.authentication.KerberosTicketValidator;
import org.springframework.security.kerberos.authentication.sun.SunJaasKerberosTicketValidator;
import org.unidata.mdm.system.configuration.ModuleConfiguration;

@Configuration
public class SsoKerberosModuleConfiguration extends ModuleConfiguration {

    /**
     * The module's id, so the configuration and the module share one identity.
     */
    public static final ModuleConfiguration.ConfigurationId ID = () -> SsoKerberosModule.MODULE_ID;

    /**
     * Path of the keytab. It is wrapped in a FileSystemResource, so it is read from the file
     * system.
     */
    @Value("${security.kerberos.keytab.file}")
    private String keytabFilePath;

    /**
     * Principal the validator acts as when checking tickets; the keytab must hold this principal's
     * key.
     */
    @Value("${security.kerberos.service.principal}")
    private String servicePrincipal;

    /**
     * {@inheritDoc}
     */
    @Override
    public ModuleConfiguration.ConfigurationId getId() {
        return ID;
    }

    @Bean
    public KerberosTicketValidator sunJaasKerberosTicketValidator() {
        // Exposed as the KerberosTicketValidator interface, so consumers depend only on the
        // interface and not on the JAAS-based implementation.
        SunJaasKerberosTicketValidator ticketValidator = new SunJaasKerberosTicketValidator();
        ticketValidator.setServicePrincipal(servicePrincipal);
        ticketValidator.setKeyTabLocation(new FileSystemResource(keytabFilePath));
        return ticketValidator;
    }
}
