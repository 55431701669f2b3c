/*
 * STAND-IN for Eclipse CDT, which no registry serves: only the members the plug-in and its example call,
 * written from those callers. Not CDT itself.
 */
package org.eclipse.cdt.managedbuilder.core;

/**
 * The tool chain of a configuration.
 */
public interface IToolChain
{
	String getId();

	/**
	 * Returns the extension tool chain this tool chain derives from, or null for an extension tool
	 * chain.
	 */
	IToolChain getSuperClass();

	/**
	 * Sets the ids of the tools that build the configuration's final artifact, separated by
	 * semicolons.
	 */
	void setTargetToolIds(String targetToolIds);
}
