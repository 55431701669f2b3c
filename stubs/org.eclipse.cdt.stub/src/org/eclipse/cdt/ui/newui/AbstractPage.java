/*
 * STAND-IN for Eclipse CDT, which no registry serves: only the members the plug-in and its example call,
 * written from those callers. Not CDT itself.
 */
package org.eclipse.cdt.ui.newui;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICResourceDescription;
import org.eclipse.cdt.core.settings.model.MultiItemsHolder;
import org.eclipse.cdt.stub.internal.CdtModel;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.dialogs.PropertyPage;
import org.eclipse.ui.statushandlers.StatusManager;

/**
 * A property page for the configurations of a project: a configuration selector over the page's
 * own client area. OK, Apply and Restore Defaults run through {@link #forEach(int, Object)}; OK
 * and Apply then save the project's configurations.
 */
@SuppressWarnings("nls")
public abstract class AbstractPage extends PropertyPage
{
	private ICConfigurationDescription[] configurations;
	private ICConfigurationDescription cfgd;


	/**
	 * Stands for all the configurations of the project when they are selected together.
	 */
	private static class AllConfigurations extends MultiItemsHolder implements ICConfigurationDescription
	{
		private final ICConfigurationDescription[] items;

		AllConfigurations(ICConfigurationDescription[] items)
		{
			this.items = items;
		}

		@Override public Object[] getItems() { return items; }
		@Override public String getId() { return "ALL"; }
		@Override public String getName() { return "[ All configurations ]"; }
		@Override public ICConfigurationDescription getConfiguration() { return this; }
	}


	//-------------------------------------------------------------------------------------------


	@Override
	protected Control createContents(Composite parent)
	{
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		createWidgets(composite);
		return composite;
	}

	/**
	 * Creates the configuration selector, then the client area as the last child of
	 * <code>parent</code>, and selects the first configuration.
	 */
	public void createWidgets(Composite parent)
	{
		configurations = CDTPropertyManager.getProjectDescription(getProject()).getConfigurations();

		Composite selector = new Composite(parent, SWT.NONE);
		selector.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		selector.setLayout(new GridLayout(2, false));
		new Label(selector, SWT.NONE).setText("&Configuration:");
		final Combo cboConfiguration = new Combo(selector, SWT.READ_ONLY);
		cboConfiguration.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		for (ICConfigurationDescription configuration : configurations)
			cboConfiguration.add(configuration.getName());
		final AllConfigurations all = new AllConfigurations(configurations);
		cboConfiguration.add(all.getName());
		cboConfiguration.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				int i = cboConfiguration.getSelectionIndex();
				cfgChanged(i < configurations.length ? configurations[i] : all);
			}
		});

		Composite clientArea = new Composite(parent, SWT.NONE);
		clientArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		clientArea.setLayout(new GridLayout());

		if (configurations.length > 0)
		{
			cboConfiguration.select(0);
			cfgChanged(configurations[0]);
		}
	}

	/**
	 * Called when another configuration, or all of them, is selected.
	 */
	protected void cfgChanged(ICConfigurationDescription _cfgd)
	{
		cfgd = _cfgd;
	}

	@Override
	public void setVisible(boolean visible)
	{
		super.setVisible(visible);
		handleResize(visible);
	}

	/**
	 * Lays the page out again when it is shown.
	 */
	protected void handleResize(boolean visible)
	{
		if (visible)
			((Composite)getControl()).layout(true, true);
	}

	/**
	 * Returns the settings of the selected configuration.
	 */
	public ICResourceDescription getResDesc()
	{
		return cfgd;
	}

	public IProject getProject()
	{
		return getElement().getAdapter(IResource.class).getProject();
	}

	/**
	 * Mode 0: OK; mode 1: Apply, with the applied configuration's settings; mode 3: Restore
	 * Defaults.
	 */
	protected abstract void forEach(int mode, Object params);

	@Override
	public boolean performOk()
	{
		forEach(0, null);
		save();
		CDTPropertyManager.release(getProject());
		return true;
	}

	@Override
	public void performApply()
	{
		forEach(1, getResDesc());
		save();
	}

	@Override
	protected void performDefaults()
	{
		forEach(3, null);
		super.performDefaults();
	}

	@Override
	public boolean performCancel()
	{
		CDTPropertyManager.release(getProject());
		return true;
	}

	private void save()
	{
		try
		{
			((CdtModel.Description)CDTPropertyManager.getProjectDescription(getProject())).save();
		}
		catch (CoreException e)
		{
			StatusManager.getManager().handle(e.getStatus(), StatusManager.SHOW | StatusManager.LOG);
		}
	}
}
