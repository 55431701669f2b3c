/*
 * STAND-IN for Eclipse CDT, which no registry serves: only the members the plug-in and its example call,
 * written from those callers. Not CDT itself.
 */
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.stub.internal.CdtModel;

/**
 * Access to managed build configurations and to the shared extension elements.
 */
public class ManagedBuildManager
{
	/**
	 * Returns the managed configuration of a configuration description, or null when there is none
	 * (as for several configurations selected together).
	 */
	public static IConfiguration getConfigurationForDescription(ICConfigurationDescription description)
	{
		return description instanceof IConfiguration ? (IConfiguration)description : null;
	}

	/**
	 * Returns the one shared extension tool chain with this id.
	 */
	public static IToolChain getExtensionToolChain(String id)
	{
		return CdtModel.extensionToolChain(id);
	}
}
