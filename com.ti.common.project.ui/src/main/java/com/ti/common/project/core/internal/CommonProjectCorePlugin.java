package com.ti.common.project.core.internal;

import com.ti.common.core.ICommonTypes;
import com.ti.common.project.core.internal.initializer.AConfigurationInitializer;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

/**
 * The core part of the plug-in: the configuration initializers that other plug-ins hand in, and
 * logging.
 */
@SuppressWarnings("nls")


public class CommonProjectCorePlugin
{
	public static final String PLUGIN_ID = "com.ti.common.project.ui";

	/**
	 * Other plug-ins list their initializers here, each for the tool chain it initializes:
	 * <code>&lt;initializer class="..." toolChain="TI"/&gt;</code>.
	 */
	public static final String EXTENSION_POINT__CONFIGURATION_INITIALIZERS = PLUGIN_ID + ".configurationInitializers";

	private static final CommonProjectCorePlugin plugin = new CommonProjectCorePlugin();


	//-------------------------------------------------------------------------------------------


	public static CommonProjectCorePlugin getDefault()
	{
		return plugin;
	}


	/**
	 * Creates the initializer listed for the tool chain of a configuration, or returns null when
	 * none is listed.
	 */
	public AConfigurationInitializer getConfigurationInitializer(ICConfigurationDescription configurationDescription)
	{
		ICommonTypes.ToolChain toolChain =
			CTIProjectCoreUtils.getToolChain(ManagedBuildManager.getConfigurationForDescription(configurationDescription));
		if (toolChain == null)
			return null;

		for (IConfigurationElement element :
				Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT__CONFIGURATION_INITIALIZERS))
		{
			if (toolChain.name().equals(element.getAttribute("toolChain")))
			{
				try
				{
					return (AConfigurationInitializer)element.createExecutableExtension("class");
				}
				catch (CoreException e)
				{
					log(e);
				}
			}
		}
		return null;
	}


	/**
	 * Writes a problem to the Eclipse error log.
	 */
	public static void log(Throwable t)
	{
		Platform.getLog(CommonProjectCorePlugin.class).log(new Status(IStatus.ERROR, PLUGIN_ID, t.getMessage(), t));
	}
}
