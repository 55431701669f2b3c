/*
 * STAND-IN for Eclipse CDT, which no registry serves: only the members the plug-in and its example call,
 * written from those callers. Not CDT itself.
 */
package org.eclipse.cdt.managedbuilder.ui.properties;

import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * An editor for a build option, created in place of the default field editor.
 */
public interface ICustomBuildOptionEditor
{
	/**
	 * Creates the editor's controls in <code>parent</code>; returns whether it could.
	 */
	boolean init(IOption option, String extraArgument, String preferenceName, Composite parent);

	/**
	 * Returns the controls that should show the option's tooltip, or null for none.
	 */
	Control[] getToolTipSources();
}
