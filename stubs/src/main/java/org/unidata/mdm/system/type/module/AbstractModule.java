/* Stand-in for the MDM platform class of this name: the platform loads this module and cannot be had here. */
package org.unidata.mdm.system.type.module;

import java.util.Collection;

public abstract class AbstractModule {

    public abstract String getId();

    public abstract String getVersion();

    public abstract String getName();

    public abstract String getDescription();

    public abstract Collection<Dependency> getDependencies();

    public abstract String[] getResourceBundleBasenames();

    public abstract void install();

    public abstract void start();

    public abstract void stop();
}
