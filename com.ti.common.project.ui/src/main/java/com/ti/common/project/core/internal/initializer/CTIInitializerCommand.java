package com.ti.common.project.core.internal.initializer;

import com.ti.common.core.ICommonTypes;

import java.util.Map;

/**
 * The keys of the user's data that initializers work from.
 */
@SuppressWarnings("nls")


public class CTIInitializerCommand
{
	/** The tool chain, an {@link ICommonTypes.ToolChain}. */
	public static final String KEY__TOOL_CHAIN = "TOOL_CHAIN";


	//-------------------------------------------------------------------------------------------


	/**
	 * Returns the tool chain held in the user's data, or null.
	 */
	public static ICommonTypes.ToolChain getToolChain(Map<String,Object> userData)
	{
		return (ICommonTypes.ToolChain)userData.get(KEY__TOOL_CHAIN);
	}
}
