package com.ti.common.project.ui.internal.properties;

import com.ti.common.project.core.internal.services.IProjectCreationCommand;

import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.swt.widgets.Composite;

/**
 * Controls that another plug-in adds to a configuration's properties page. A new instance is made
 * each time the page is reset.
 */
public interface IPropertiesPageContribution
{
	/**
	 * Takes the viewer, the creation command (null on a properties page), the configuration and
	 * whether to show default values.
	 */
	public void init(ConfigurationPropertiesPageViewer viewer, IProjectCreationCommand cmd,
					 IConfiguration configuration, boolean setToDefaults);

	public void contributeControls(Composite parent);

	/**
	 * Shows the values in the controls.
	 */
	public void initializeControls();

	/** Returns why the values can't be saved, or null. */
	public String getErrorMessage();
	public String getWarningMessage();
	public String getInfoMessage();

	/**
	 * Forgets the initial values that depend on the device, after the device changed.
	 */
	public void forgetInitialValues_deviceSpecific();

	/**
	 * Forgets the initial values that depend on the tool chain, after the tool chain changed.
	 */
	public void forgetInitialValues_toolChainSpecific();

	/**
	 * Told when a property of the page changed.
	 */
	public void handleChange(String property);

	/**
	 * Returns the values that a configuration initializer works from.
	 */
	public Map<String,Object> getUserData();

	/**
	 * Returns whether the changes can be saved onto the configuration as they are, without a new
	 * configuration.
	 */
	public boolean areModificationsTrivial();

	public void saveTrivialModifications();

	/**
	 * Saves what the contribution keeps outside the configuration's build settings; runs on every
	 * save.
	 */
	public void saveCustomModifications();

	public void dispose();
}
