/*
 * STAND-IN for Eclipse CDT, which no registry serves: only the members the plug-in and its example call,
 * written from those callers. Not CDT itself.
 */
package org.eclipse.cdt.core.settings.model;

/**
 * The settings of a resource within one configuration.
 */
public interface ICResourceDescription
{
	/**
	 * Returns the configuration that these settings belong to.
	 */
	ICConfigurationDescription getConfiguration();
}
