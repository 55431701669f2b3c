package com.ti.common.project.ui.internal.preferences;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.widgets.Composite;

/**
 * Controls that another plug-in adds to the Build preference page. A contribution is created once
 * and set up again each time the page is opened or reset.
 */
public interface IBuildPreferencePageContribution
{
	/**
	 * Takes the viewer and the settings to keep the contribution's values in.
	 */
	public void init(BuildPreferencePageViewer viewer, IDialogSettings dialogSettings);

	/**
	 * Like {@link #init(BuildPreferencePageViewer, IDialogSettings)}, with the values reset to
	 * their defaults.
	 */
	public void initWithDefaults(BuildPreferencePageViewer viewer, IDialogSettings dialogSettings);

	public void contributeControls(Composite parent);

	/**
	 * Shows the current values in the controls.
	 */
	public void initializeControls();

	/**
	 * Keeps the values shown, on OK.
	 */
	public void persistUserData();

	/**
	 * Told when a contribution changes data through
	 * {@link BuildPreferencePageViewer#handleDataChanged(Object, Object)}.
	 */
	public void onDataChanged(Object data, Object newValue);

	/**
	 * Disposes of the contributed controls.
	 */
	public void dispose();
}
