/* Stand-in for the MDM platform class of this name: the platform loads this module and cannot be had here. */
package org.unidata.mdm.system.configuration;

public abstract class ModuleConfiguration {

    @FunctionalInterface
    public interface ConfigurationId {
        String getConfigurationId();
    }

    public abstract ConfigurationId getId();
}
