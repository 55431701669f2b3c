package com.ti.common.project.core.internal.initializer;

import com.ti.common.core.ICommonTypes;

import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;

/**
 * Sets a configuration up from the user's data. Other plug-ins hand their initializers in, one for
 * each tool chain, through the extension point
 * {@value com.ti.common.project.core.internal.CommonProjectCorePlugin#EXTENSION_POINT__CONFIGURATION_INITIALIZERS}.
 */
@SuppressWarnings("nls")


public abstract class AConfigurationInitializer
{
	/**
	 * Takes the user's data that the following initializations work from.
	 */
	public abstract void initialize(Map<String,Object> userData);


	/**
	 * Applies the user's data to an existing configuration.
	 *
	 * @param keepExistingSettings whether settings that the data does not name are kept.
	 *
	 * @return true when the configuration was set up without problems.
	 */
	public abstract boolean initializeFromExisting(IConfiguration configuration, boolean keepExistingSettings,
												   Map<String,Object> userData);


	//-------------------------------------------------------------------------------------------


	/**
	 * Returns the configuration's name marked with a tool chain, in place of any earlier mark:
	 * "Debug" becomes "Debug [GNU]".
	 */
	public static String composeConfigurationNameForToolChain(IConfiguration configuration, ICommonTypes.ToolChain toolChain)
	{
		String name = configuration.getName();
		for (ICommonTypes.ToolChain t : ICommonTypes.ToolChain.values())
			if (name.endsWith(" [" + t.name() + "]"))
				name = name.substring(0, name.length() - t.name().length() - 3);
		return name + " [" + toolChain.name() + "]";
	}
}
