/*
 * STAND-IN for Eclipse CDT, which no registry serves: only the members the plug-in and its example call,
 * written from those callers. Not CDT itself.
 */
package org.eclipse.cdt.core.settings.model;

/**
 * Holds several items that are edited together, such as all the configurations of a project.
 */
public abstract class MultiItemsHolder
{
	public abstract Object[] getItems();
}
