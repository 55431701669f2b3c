package com.ti.common.project.ui.example;

import com.ti.common.core.ICommonTypes;
import com.ti.common.project.core.internal.initializer.AConfigurationInitializer;
import com.ti.common.project.core.internal.initializer.CTIInitializerCommand;

import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;

/**
 * Sets a configuration up for the tool chain and value of the example contribution.
 */
@SuppressWarnings("restriction")
public class ExampleConfigurationInitializer extends AConfigurationInitializer
{
	private Map<String,Object> userData;


	@Override
	public void initialize(Map<String,Object> userData)
	{
		this.userData = userData;
	}


	/**
	 * Gives the configuration the tool chain and the value of the user's data.
	 *
	 * @return false when the data names no tool chain.
	 */
	@Override
	public boolean initializeFromExisting(IConfiguration configuration, boolean keepExistingSettings,
										  Map<String,Object> userData)
	{
		Map<String,Object> data = userData != null ? userData : this.userData;
		ICommonTypes.ToolChain toolChain = CTIInitializerCommand.getToolChain(data);
		if (toolChain == null)
			return false;
		configuration.changeToolChain(ManagedBuildManager.getExtensionToolChain(toolChain.extensionId),
									  toolChain.extensionId + "." + configuration.getId(), toolChain.name()); //$NON-NLS-1$
		Object value = data.get(ExampleContribution.KEY__VALUE);
		if (value != null || !keepExistingSettings)
			configuration.setDescription((String)value);
		return true;
	}
}
