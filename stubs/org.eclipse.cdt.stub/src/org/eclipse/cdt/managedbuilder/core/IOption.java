/*
 * STAND-IN for Eclipse CDT, which no registry serves: only the members the plug-in and its example call,
 * written from those callers. Not CDT itself.
 */
package org.eclipse.cdt.managedbuilder.core;

/**
 * A build option of a tool.
 */
public interface IOption
{
	String getName();

	String getToolTip();
}
