/*
 * STAND-IN for Eclipse CDT, which no registry serves: only the members the plug-in and its example call,
 * written from those callers. Not CDT itself.
 */
package org.eclipse.cdt.core.settings.model;

/**
 * The settings description of one build configuration of a project.
 */
public interface ICConfigurationDescription extends ICResourceDescription
{
	String getId();

	String getName();
}
