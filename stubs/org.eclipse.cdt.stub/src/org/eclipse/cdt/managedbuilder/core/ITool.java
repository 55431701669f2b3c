/*
 * STAND-IN for Eclipse CDT, which no registry serves: only the members the plug-in and its example call,
 * written from those callers. Not CDT itself.
 */
package org.eclipse.cdt.managedbuilder.core;

/**
 * A tool of a tool chain. Tools of a configuration derive from shared extension tools.
 */
public interface ITool
{
	String getId();

	/**
	 * Returns the extension tool this tool derives from, or null for an extension tool.
	 */
	ITool getSuperClass();
}
