/*
 * Adds one check box to the Build preference page and keeps its state under one boolean key of the
 * dialog settings the page passes in. init or initWithDefaults fills the in-memory value and
 * remembers the settings. contributeControls creates the box, initializeControls copies the value
 * into it, and persistUserData reads it back and writes it. persistUserData therefore needs an
 * init method and contributeControls to have run first.
 */
package com.ti.common.project.ui.example;

import com.ti.common.project.ui.internal.preferences.BuildPreferencePageViewer;
import com.ti.common.project.ui.internal.preferences.IBuildPreferencePageContribution;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * One check box on the Build preference page, kept in the dialog settings it is given.
 */
@SuppressWarnings("restriction")
public class ExampleBuildPreferenceContribution implements IBuildPreferencePageContribution
{
	public static final String STG__KEEP_BUILD_LOGS = "EXAMPLE_KEEP_BUILD_LOGS"; //$NON-NLS-1$

	private IDialogSettings settings;
	private boolean keepBuildLogs;
	private Button chkKeepBuildLogs;


	@Override
	public void init(BuildPreferencePageViewer viewer, IDialogSettings dialogSettings)
	{
		settings = dialogSettings;
		// getBoolean yields false for a key that was never stored, which is the same value the
		// defaults use.
		keepBuildLogs = dialogSettings.getBoolean(STG__KEEP_BUILD_LOGS);
	}


	@Override
	public void initWithDefaults(BuildPreferencePageViewer viewer, IDialogSettings dialogSettings)
	{
		settings = dialogSettings;
		// The settings are still remembered, so restoring defaults and then saving writes false.
		keepBuildLogs = false;
	}


	@Override
	public void contributeControls(Composite parent)
	{
		chkKeepBuildLogs = new Button(parent, SWT.CHECK);
		chkKeepBuildLogs.setText("Keep the build logs (example contribution)"); //$NON-NLS-1$
	}


	@Override
	public void initializeControls()
	{
		chkKeepBuildLogs.setSelection(keepBuildLogs);
	}


	@Override
	public void persistUserData()
	{
		keepBuildLogs = chkKeepBuildLogs.getSelection();
		settings.put(STG__KEEP_BUILD_LOGS, keepBuildLogs);
	}


	/**
	 * The example shares no data with other contributions.
	 */
	@Override
	public void onDataChanged(Object data, Object newValue)
	{
	}


	@Override
	public void dispose()
	{
		if (chkKeepBuildLogs != null)
			chkKeepBuildLogs.dispose();
	}
}
