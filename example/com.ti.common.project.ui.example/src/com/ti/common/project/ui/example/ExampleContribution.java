/*
 * Builds the example's section of the configuration properties page and turns its state into user
 * data for the configuration initializer. init remembers the configuration and its current tool
 * chain. contributeControls creates the text, combo and read-only id field and injects a
 * ProductsPage into the page's site. initializeControls then fills the controls from defaults or
 * from the configuration. Edits are reported to the viewer by key, and getUserData returns the
 * value and the chosen tool chain. When the tool chain is unchanged, saveTrivialModifications
 * writes just the description.
 */
package com.ti.common.project.ui.example;

import com.ti.common.core.ICommonTypes;
import com.ti.common.project.core.internal.initializer.CTIInitializerCommand;
import com.ti.common.project.core.internal.services.IProjectCreationCommand;
import com.ti.common.project.core.util.CTIProjectCoreUtils;
import com.ti.common.project.ui.internal.options.ReadOnlyStringOptionEditor;
import com.ti.common.project.ui.internal.properties.ConfigurationPropertiesPageViewer;
import com.ti.common.project.ui.internal.properties.IPropertiesPageContribution;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The example's controls on the first tab: a value saved onto the configuration as it is, the tool
 * chain, whose change needs a new configuration, and the configuration's id, read-only. It also
 * injects the Products page and saves the products chosen there.
 */
@SuppressWarnings({ "nls", "restriction" })
public class ExampleContribution implements IPropertiesPageContribution
{
	// This is the key of the trimmed value in the user data and the property name sent to the
	// viewer. ExampleConfigurationInitializer reads the same key.
	public static final String KEY__VALUE = "EXAMPLE_VALUE";

	private ConfigurationPropertiesPageViewer viewer;
	private IConfiguration configuration;
	private boolean setToDefaults;
	// This is the tool chain found at init, cleared to null by
	// forgetInitialValues_toolChainSpecific. After that, any named choice, even the same one,
	// counts as a non-trivial change.
	private ICommonTypes.ToolChain initialToolChain;

	private Composite composite;
	private Text txtValue;
	private Combo cboToolChain;
	private ReadOnlyStringOptionEditor idEditor;
	private ProductsPage productsPage;


	@Override
	public void init(ConfigurationPropertiesPageViewer viewer, IProjectCreationCommand cmd,
					 IConfiguration configuration, boolean setToDefaults)
	{
		this.viewer = viewer;
		this.configuration = configuration;
		this.setToDefaults = setToDefaults;
		initialToolChain = CTIProjectCoreUtils.getToolChain(configuration);
	}


	@Override
	public void contributeControls(Composite parent)
	{
		composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		composite.setLayout(new GridLayout(2, false));

		new Label(composite, SWT.NONE).setText("&Value:");
		txtValue = new Text(composite, SWT.BORDER);
		txtValue.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// Every change to the text is reported under the value key, including the one made by
		// setText in initializeControls.
		txtValue.addModifyListener(e -> viewer.notifyChange(KEY__VALUE));

		new Label(composite, SWT.NONE).setText("&Tool chain:");
		cboToolChain = new Combo(composite, SWT.READ_ONLY);
		for (ICommonTypes.ToolChain toolChain : ICommonTypes.ToolChain.values())
			cboToolChain.add(toolChain.name());
		cboToolChain.addModifyListener(e ->
		{
			// Only the user's change makes the initial tool chain's values obsolete.
			if (viewer.isInitialized())
				viewer.notifyChange(CTIInitializerCommand.KEY__TOOL_CHAIN, false, true);
		});

		// The read-only option editor takes a composite of its own, whose layout it sets.
		Composite cmpId = new Composite(composite, SWT.NONE);
		// Spans both columns of the two-column grid.
		cmpId.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		idEditor = new ReadOnlyStringOptionEditor();
		idEditor.init(new IOption()
		{
			@Override
			public String getName()
			{
				return "Configuration id:";
			}

			@Override
			public String getToolTip()
			{
				// The text is built on each call, so it shows the configuration's name and
				// tool-chain id as they are when the tooltip is asked for.
				return "Configuration id<BODY>The id the configuration is saved under. It can't be edited."
					+ "<ITEM>Name: " + configuration.getName()
					+ "<ITEM>Tool chain: " + configuration.getToolChain().getId();
			}
		}, null, "configurationId", cmpId);

		// The cast requires the site to be an ExamplePropertiesPage; any other page type throws
		// ClassCastException here.
		productsPage = new ProductsPage(viewer, (ExamplePropertiesPage)viewer.getSite());
		// The page is removed from the site again in dispose.
		viewer.getSite().addInjectedPage(productsPage);
	}


	@Override
	public void initializeControls()
	{
		// Defaults start from the configuration's name; otherwise the stored description is shown.
		txtValue.setText(setToDefaults ? configuration.getName() : configuration.getDescription());
		// Defaults pick TI. Otherwise the tool chain from init is used, which may have been
		// cleared to null.
		ICommonTypes.ToolChain toolChain = setToDefaults ? ICommonTypes.ToolChain.TI : initialToolChain;
		// With no known tool chain the combo is given an empty name, which no item has.
		cboToolChain.setText(toolChain != null ? toolChain.name() : "");
		idEditor.setStringValue(configuration.getId());
	}


	@Override
	public String getErrorMessage()
	{
		// Whitespace-only text counts as empty, which matches the trimming in getUserData and
		// saveTrivialModifications.
		return txtValue.getText().trim().isEmpty() ? "Enter a value." : null;
	}


	@Override
	public String getWarningMessage()
	{
		return null;
	}


	@Override
	public String getInfoMessage()
	{
		return null;
	}


	/**
	 * Nothing here depends on the device.
	 */
	@Override
	public void forgetInitialValues_deviceSpecific()
	{
	}


	@Override
	public void forgetInitialValues_toolChainSpecific()
	{
		// From here on, areModificationsTrivial is true only while the combo names no tool chain.
		initialToolChain = null;
	}


	/**
	 * The controls of this example do not depend on each other.
	 */
	@Override
	public void handleChange(String property)
	{
	}


	@Override
	public Map<String,Object> getUserData()
	{
		Map<String,Object> userData = new LinkedHashMap<String,Object>();
		userData.put(KEY__VALUE, txtValue.getText().trim());
		// Stores the enum constant or null under the key that the initializer hands to
		// CTIInitializerCommand.getToolChain.
		userData.put(CTIInitializerCommand.KEY__TOOL_CHAIN, getToolChain());
		return userData;
	}


	@Override
	public boolean areModificationsTrivial()
	{
		// Enum constants compare by identity. For example, if init found TI and the combo still
		// says TI, this is true; picking any other tool chain makes it false.
		return getToolChain() == initialToolChain;
	}


	@Override
	public void saveTrivialModifications()
	{
		// The trimmed value goes straight onto the configuration, without passing through the
		// initializer.
		configuration.setDescription(txtValue.getText().trim());
	}


	@Override
	public void saveCustomModifications()
	{
		// Only this method writes the chosen products.
		productsPage.save();
	}


	@Override
	public void dispose()
	{
		// productsPage is null when contributeControls never ran, and in that case nothing was
		// injected.
		if (productsPage != null)
		{
			viewer.getSite().removeInjectedPage(productsPage);
			productsPage.dispose();
		}
		if (composite != null)
			composite.dispose();
	}


	private ICommonTypes.ToolChain getToolChain()
	{
		// Maps the combo text back to a constant by name. It returns null when the text names
		// none, such as the empty text set for an unknown tool chain.
		for (ICommonTypes.ToolChain toolChain : ICommonTypes.ToolChain.values())
			if (toolChain.name().equals(cboToolChain.getText()))
				return toolChain;
		return null;
	}
}
