/*
 * STAND-IN for Eclipse CDT, which no registry serves: only the members the plug-in and its example call,
 * written from those callers. Not CDT itself.
 */
package org.eclipse.cdt.core.settings.model;

import org.eclipse.core.runtime.CoreException;

/**
 * The build configurations of a project.
 */
public interface ICProjectDescription
{
	ICConfigurationDescription[] getConfigurations();

	/**
	 * Creates a copy of <code>base</code> under a new id and name and adds it to the project.
	 */
	ICConfigurationDescription createConfiguration(String id, String name, ICConfigurationDescription base)
		throws CoreException;

	void removeConfiguration(ICConfigurationDescription configuration);
}
