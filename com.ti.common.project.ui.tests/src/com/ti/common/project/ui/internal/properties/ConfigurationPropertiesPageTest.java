/*
 * Opens the example configuration properties dialog on a fresh project per test and works the
 * page's tabs, configuration combo and value fields. The project's .cproject holds a Debug and a
 * Release configuration of the TI tool chain. Each test edits through UITestUtil helpers, confirms
 * with Apply and Close, and checks what was written to the file or to the build model. The tests
 * cover the batch-area switch, validation, plain and tool-chain edits, a read-only project file,
 * and products chosen on the Products tab.
 */
package com.ti.common.project.ui.internal.properties;

import static com.ti.common.project.ui.tests.UITestUtil.*;
import static org.junit.jupiter.api.Assertions.*;

import com.ti.common.core.ICommonTypes;
import com.ti.common.project.core.internal.tools.ADiscoveryManager.PathEntry;
import com.ti.common.project.core.products.ProductDiscoveryManager;
import com.ti.common.project.core.util.CTIProjectCoreUtils;
import com.ti.common.project.ui.example.OpenConfigurationPropertiesHandler;
import com.ti.common.project.ui.internal.CommonProjectUIConstants;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.ui.newui.CDTPropertyManager;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.resources.ResourceAttributes;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInfo;
import org.junit.jupiter.api.io.TempDir;

/**
 * The example's configuration properties page, on a project with a Debug and a Release
 * configuration of the TI tool chain.
 */
class ConfigurationPropertiesPageTest
{
	private IProject project;
	private IFile cproject;
	private PreferenceDialog dialog;
	private ConfigurationPropertiesPage page;

	@BeforeEach
	void createProject(TestInfo test) throws Exception
	{
		// One project a test, since the stand-in keeps each project's configurations while in use.
		project = ResourcesPlugin.getWorkspace().getRoot().getProject(test.getTestMethod().get().getName());
		project.create(null);
		project.open(null);
		cproject = project.getFile(".cproject");
		String tc = ICommonTypes.ToolChain.TI.extensionId;
		// Debug has a compiler and a linker, Release only a linker, and their last fields "first"
		// and "second" are the values the page shows.
		cproject.create(new ByteArrayInputStream(String.join("\n",
			"configuration=cfg.debug.1|Debug|cfg.debug|first",
			"toolChain=" + tc + ".1|" + tc + "|tool.linker.1",
			"tool=tool.compiler.1|tool.compiler",
			"tool=tool.linker.1|tool.linker",
			"configuration=cfg.release.2|Release|cfg.release|second",
			"toolChain=" + tc + ".2|" + tc + "|tool.linker.2",
			"tool=tool.linker.2|tool.linker").getBytes(StandardCharsets.UTF_8)), true, null);
	}

	@AfterEach
	void closeAndDelete() throws Exception
	{
		// The dialog is cancelled only if a test left it open, and the project is deleted so the
		// next test's name is free.
		if (dialog != null && dialog.getShell() != null)
			press(button(dialog.getShell(), "Cancel"));
		project.delete(true, null);
	}

	private void open()
	{
		dialog = OpenConfigurationPropertiesHandler.createDialog(null, project);
		dialog.setBlockOnOpen(false);
		dialog.open();
		page = (ConfigurationPropertiesPage)dialog.getSelectedPage();
	}

	private Text value()
	{
		// The only editable Text is the value field, and the read-only one shows the configuration
		// id.
		return find(page.clientArea, Text.class).stream().filter(Text::getEditable).findFirst().get();
	}

	/** Types a value into the value field. */
	private void type(String text)
	{
		value().setText(text);
		// setText sends no event that the page listens to, so Modify is fired so validation and
		// the stored value follow.
		fire(value(), SWT.Modify);
	}

	private void ok()
	{
		press(button(dialog.getShell(), "Apply and Close"));
		// A closed dialog, with a null shell, shows that the change was accepted.
		assertNull(dialog.getShell());
	}

	private String saved() throws Exception
	{
		return new String(cproject.getContents(true).readAllBytes(), StandardCharsets.UTF_8);
	}


	@Test
	void tabsBatchNoticeAndValidation()
	{
		open();
		assertEquals(List.of("Project", "Products"), Arrays.stream(page.tabFolder.getItems()).map(i -> i.getText()).toList());
		// The Products tab opens selected, and the flag that asked for it is cleared from the
		// shell once it is used.
		assertEquals(CommonProjectUIConstants.TAB_ID__PRODUCTS, page.tabFolder.getSelection()[0].getData("CTI.TAB_ID"));
		assertNull(dialog.getShell().getData(CommonProjectUIConstants.FLAG__SELECT_TAB));

		// The read-only option shows the configuration's id.
		assertTrue(find(page.clientArea, Text.class).stream().anyMatch(t -> !t.getEditable() && t.getText().equals("cfg.debug.1")));

		Combo configurations = find(page.getControl(), Combo.class).get(0);
		// Index 2, past the two configurations, switches to the batch operations area in place of
		// the client area.
		configurations.select(2);
		fire(configurations, SWT.Selection);
		assertTrue(page.batchOperationsArea.isVisible());
		assertFalse(page.clientArea.isVisible());
		configurations.select(1);
		fire(configurations, SWT.Selection);
		assertFalse(page.batchOperationsArea.isVisible());
		// Switching to Release shows its own value, "second".
		assertEquals("second", value().getText());

		// A value of only blank space makes the page invalid and disables Apply and Close, and a
		// real value enables it again.
		type(" ");
		assertFalse(page.isValid());
		assertFalse(button(dialog.getShell(), "Apply and Close").isEnabled());
		type("ok");
		assertTrue(button(dialog.getShell(), "Apply and Close").isEnabled());
	}


	@Test
	void aTrivialChangeIsSavedOntoTheConfiguration() throws Exception
	{
		open();
		type("changed");
		ok();
		// Only the value field of the Debug line changes, from "first" to "changed".
		assertTrue(saved().contains("configuration=cfg.debug.1|Debug|cfg.debug|changed\n"), saved());
		open();
		assertEquals("changed", value().getText());
	}


	@Test
	void aToolChainChangeRenamesTheConfigurationAndKeepsTheCloneWithItsOwnTargetTool() throws Exception
	{
		open();
		Combo toolChain = find(page.clientArea, Combo.class).get(0);
		// Changing the tool chain to GNU and saving must leave three configurations.
		toolChain.setText(ICommonTypes.ToolChain.GNU.name());
		fire(toolChain, SWT.Modify);
		ok();

		ICConfigurationDescription[] descriptions = CDTPropertyManager.getProjectDescription(project).getConfigurations();
		assertEquals(3, descriptions.length);
		IConfiguration edited = ManagedBuildManager.getConfigurationForDescription(descriptions[0]);
		// The edited one is renamed "Debug [GNU]", and a clone keeps the name "Debug" and comes
		// last.
		assertEquals("Debug [GNU]", edited.getName());
		IConfiguration clone = ManagedBuildManager.getConfigurationForDescription(descriptions[2]);
		assertEquals("Debug", clone.getName());
		assertEquals(CTIProjectCoreUtils.getRootSuperClass(edited), CTIProjectCoreUtils.getRootSuperClass(clone));
		assertEquals(ICommonTypes.ToolChain.GNU, CTIProjectCoreUtils.getToolChain(clone));
		assertTrue(Arrays.asList(clone.getTools()).contains(clone.getTargetTool()));
		// The clone shares the edited configuration's root super-class, lists its own target tool
		// among its tools, and that tool derives from the same super-class as the edited one's.
		assertSame(edited.getTargetTool().getSuperClass(), clone.getTargetTool().getSuperClass());
	}


	@Test
	void aReadOnlyProjectFileIsMadeWritableBeforeSaving() throws Exception
	{
		ResourceAttributes attributes = cproject.getResourceAttributes();
		attributes.setReadOnly(true);
		cproject.setResourceAttributes(attributes);

		open();
		type("written");
		// Saving a read-only file asks first, and answering Yes makes it writable before the
		// write.
		onNextShell(question -> press(button(question, "Yes")));
		ok();
		assertFalse(cproject.isReadOnly());
		assertTrue(saved().contains("|written\n"), saved());
	}


	@Test
	void productsChosenOnTheProductsTabOutliveAChangeOfConfiguration(@TempDir Path root) throws Exception
	{
		product(root, "p", "type.id=t.chosen", "type.name=Chosen", "version=1.0.0");
		ProductDiscoveryManager manager = ProductDiscoveryManager.INSTANCE;
		manager.resetDiscoveryPath(null);
		manager.setInactiveDiscoveryPathEntries(new HashSet<PathEntry>(manager.getDiscoveryPath()));
		manager.addToDiscoveryPath(Set.of(new org.eclipse.core.runtime.Path(root.toString())), null);
		try
		{
			open();
			// The selection dialog that Add... opens is confirmed with its preselected product.
			onNextShell(selection -> press(button(selection, IDialogConstants.OK_LABEL)));
			press(button(page.getControl(), "Add..."));
			Combo configurations = find(page.getControl(), Combo.class).get(0);
			// Switching configuration before OK must not lose the product chosen on the Products
			// tab.
			configurations.select(1);
			fire(configurations, SWT.Selection);
			ok();
			// The choice is stored in the project's preference node as type id, version and name
			// separated by bars.
			assertTrue(new ProjectScope(project).getNode("com.ti.common.project.ui.example").get("PRODUCTS", "")
						   .startsWith("t.chosen|1.0.0|Chosen"));
		}
		finally
		{
			manager.resetDiscoveryPath(null);
		}
	}
}
