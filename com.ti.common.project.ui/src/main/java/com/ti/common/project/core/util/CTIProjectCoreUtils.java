package com.ti.common.project.core.util;

import com.ti.common.core.ICommonTypes;
import com.ti.common.project.core.internal.CommonProjectCorePreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.resources.ResourcesPlugin;

/**
 * Helpers for projects and their configurations.
 */
@SuppressWarnings("nls")


public class CTIProjectCoreUtils
{
	/**
	 * Key of the device family in a project's settings (qualifier
	 * {@value CommonProjectCorePreferences#QUALIFIER}), the name of an
	 * {@link ICommonTypes.DeviceFamily}.
	 */
	public static final String PROJECT_PREF__DEVICE_FAMILY = "DEVICE_FAMILY";

	private static final Random random = new Random();


	/**
	 * The tool chain properties stored with a project.
	 */
	public interface IToolChainPropertyProvider
	{
		/** Returns the project's device family, or null when none is stored. */
		public ICommonTypes.DeviceFamily getDeviceFamily();
	}


	//-------------------------------------------------------------------------------------------


	/**
	 * Makes the read-only files among these writable through the workspace, which may ask the
	 * user.
	 *
	 * @return true when all the files are writable.
	 */
	public static boolean ensureFilesWritable(Set<IFile> files)
	{
		List<IFile> readOnlyFiles = new ArrayList<IFile>();
		for (IFile file : files)
			if (file.exists() && file.isReadOnly())
				readOnlyFiles.add(file);
		if (readOnlyFiles.isEmpty())
			return true;

		ResourcesPlugin.getWorkspace().validateEdit(readOnlyFiles.toArray(new IFile[readOnlyFiles.size()]),
													IWorkspace.VALIDATE_PROMPT);
		for (IFile file : readOnlyFiles)
			if (file.isReadOnly())
				return false;
		return true;
	}


	/**
	 * Returns the tool chain properties stored with a project.
	 */
	public static IToolChainPropertyProvider getToolChainPropertyProvider(final IProject project)
	{
		return new IToolChainPropertyProvider()
		{
			@Override
			public ICommonTypes.DeviceFamily getDeviceFamily()
			{
				String name = new ProjectScope(project).getNode(CommonProjectCorePreferences.QUALIFIER)
													   .get(PROJECT_PREF__DEVICE_FAMILY, null);
				for (ICommonTypes.DeviceFamily family : ICommonTypes.DeviceFamily.values())
					if (family.name().equals(name))
						return family;
				return null;
			}
		};
	}


	//-------------------------------------------------------------------------------------------


	/**
	 * Returns the configuration's root ancestor: the extension configuration it derives from.
	 */
	public static IConfiguration getRootSuperClass(IConfiguration configuration)
	{
		while (configuration.getParent() != null)
			configuration = configuration.getParent();
		return configuration;
	}


	/**
	 * Returns a new unique id for a configuration derived from <code>parent</code>.
	 */
	public static String generateChildId(IConfiguration parent)
	{
		synchronized (random)
		{
			return parent.getId() + "." + random.nextInt(Integer.MAX_VALUE);
		}
	}


	/**
	 * Returns the tool chain a configuration is built with, by the extension tool chain its tool
	 * chain derives from; null when it is none of the known ones.
	 */
	public static ICommonTypes.ToolChain getToolChain(IConfiguration configuration)
	{
		if (configuration == null || configuration.getToolChain() == null)
			return null;
		IToolChain toolChain = configuration.getToolChain();
		while (toolChain.getSuperClass() != null)
			toolChain = toolChain.getSuperClass();
		for (ICommonTypes.ToolChain t : ICommonTypes.ToolChain.values())
			if (t.extensionId.equals(toolChain.getId()))
				return t;
		return null;
	}
}
