package com.ti.common.project.ui.example;

import com.ti.common.project.ui.internal.CommonProjectUIConstants;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Opens a properties dialog with the example configuration properties page for the project
 * selected, on the tab of the injected Products page.
 */
@SuppressWarnings("restriction")
public class OpenConfigurationPropertiesHandler extends AbstractHandler
{
	@Override
	public Object execute(ExecutionEvent event)
	{
		IProject project = Adapters.adapt(HandlerUtil.getCurrentStructuredSelection(event).getFirstElement(), IProject.class);
		if (project != null)
			createDialog(HandlerUtil.getActiveShell(event), project).open();
		return null;
	}


	//-------------------------------------------------------------------------------------------


	/**
	 * Creates the dialog; its shell asks the page to select the Products tab.
	 */
	public static PreferenceDialog createDialog(Shell parentShell, IProject project)
	{
		PreferenceManager manager = new PreferenceManager();
		manager.addToRoot(new PreferenceNode("configurationProperties", "Configuration Properties", null, //$NON-NLS-1$ //$NON-NLS-2$
											 ExamplePropertiesPage.class.getName())
		{
			@Override
			public void createPage()
			{
				setPage(new ExamplePropertiesPage(project));
				getPage().setTitle(getLabelText());
			}
		});
		return new PreferenceDialog(parentShell, manager)
		{
			@Override
			protected void configureShell(Shell newShell)
			{
				super.configureShell(newShell);
				newShell.setText("Properties for " + project.getName()); //$NON-NLS-1$
				newShell.setData(CommonProjectUIConstants.FLAG__SELECT_TAB, CommonProjectUIConstants.TAB_ID__PRODUCTS);
			}
		};
	}
}
