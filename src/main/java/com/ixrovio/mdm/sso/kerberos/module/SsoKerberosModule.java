/*
 * Describes the Kerberos SSO module to the platform: its id, version, display name, the system and
 * core modules it depends on, and its message bundle. The install, start and stop hooks only log.
 * The Kerberos behaviour itself lives in the configuration and service beans of this module, which
 * the platform pairs with it through MODULE_ID.
 */
package com.ixrovio.mdm.sso.kerberos.module;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.unidata.mdm.system.type.annotation.ConfigurationRef;
import org.unidata.mdm.system.type.configuration.ConfigurationValue;
import org.unidata.mdm.system.type.module.AbstractModule;
import org.unidata.mdm.system.type.module.Dependency;

public class SsoKerberosModule extends AbstractModule {

    /**
     * Also the configuration ID in SsoKerberosModuleConfiguration.
     */
    public static final String MODULE_ID = "com.ixrovio.mdm.sso.kerberos";

    private static final Logger LOGGER = LoggerFactory.getLogger(SsoKerberosModule.class);

    /**
     * Requires version 6.0 of both the system and core modules. Arrays.asList yields a fixed-size
     * list, which getDependencies returns as-is.
     */
    private static final List<Dependency> DEPENDENCIES = Arrays.asList(
            new Dependency("org.unidata.mdm.system", "6.0"),
            new Dependency("org.unidata.mdm.core", "6.0")
    );

    @ConfigurationRef("org.unidata.mdm.system.developer.mode")
    private ConfigurationValue<Boolean> developerMode;

    /**
     * {@inheritDoc}
     */
    @Override
    public String getId() {
        return MODULE_ID;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getVersion() {
        return "6.9";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName() {
        return "Sso kerberos module";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDescription() {
        return "Sso kerberos module";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Collection<Dependency> getDependencies() {
        return DEPENDENCIES;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String[] getResourceBundleBasenames() {
        // Base name of the module's localized message bundle. A new array is built on each call,
        // so callers never share one instance.
        return new String[]{"sso_kerberos_messages"};
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void install() {
        // Nothing is set up at install time; only a log line is written, as in start and stop.
        LOGGER.info("Install");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void start() {
        LOGGER.info("Started");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void stop() {
        LOGGER.info("Stopped");
    }
}
