/*
 * STAND-IN for Eclipse CDT, which no registry serves: only the members the plug-in and its example call,
 * written from those callers. Not CDT itself.
 */
package org.eclipse.cdt.ui.newui;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.stub.internal.CdtModel;
import org.eclipse.core.resources.IProject;

/**
 * Hands every property page of a project the same description while the pages are open, so that
 * changes made through one are seen by the others and saved together.
 */
public class CDTPropertyManager
{
	private static final Map<IProject, CdtModel.Description> descriptions = new HashMap<IProject, CdtModel.Description>();

	public static synchronized ICProjectDescription getProjectDescription(IProject project)
	{
		return descriptions.computeIfAbsent(project, CdtModel.Description::load);
	}

	/**
	 * Forgets the project's description, so that the next request reads it from its file again.
	 */
	static synchronized void release(IProject project)
	{
		descriptions.remove(project);
	}
}
