/*
 * Tests the Products preference page together with the shared product discovery manager behind it.
 * Each test writes product descriptors as key=value lines into temporary folders, adds those
 * folders to the discovery path, and checks what the manager or page reports. The areas covered
 * are path order and editing, inactive entries, rescans, descriptor errors and warnings,
 * installation and restart flags, autodiscovery, and version ordering. Setup leaves only the
 * non-removable default entry, marked inactive, and teardown resets the singleton's path.
 */
package com.ti.common.project.ui.internal.preferences;

import static com.ti.common.project.ui.tests.UITestUtil.*;
import static org.junit.jupiter.api.Assertions.*;

import com.ti.common.project.core.Version;
import com.ti.common.project.core.internal.CommonProjectCorePreferences;
import com.ti.common.project.core.internal.tools.ADiscoveryManager.PathEntry;
import com.ti.common.project.core.products.IProduct;
import com.ti.common.project.core.products.IProductType;
import com.ti.common.project.core.products.ProductDiscoveryManager;
import com.ti.common.project.core.products.ProductReference;
import com.ti.common.project.ui.internal.dialogs.ProductDetailsDialog;
import com.ti.common.ui.internal.CommonUIMessages;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Products page and the product discovery it runs on.
 */
class ProductsPreferencePageTest
{
	private static final ProductDiscoveryManager MANAGER = ProductDiscoveryManager.INSTANCE;

	@TempDir
	Path root;

	@BeforeEach
	void useOnlyTemporaryFolders()
	{
		// The default entries are made inactive instead of removed, because the default entry
		// cannot be removed.
		MANAGER.resetDiscoveryPath(null);
		MANAGER.setInactiveDiscoveryPathEntries(new HashSet<PathEntry>(MANAGER.getDiscoveryPath()));
	}

	@AfterEach
	void resetPath()
	{
		MANAGER.resetDiscoveryPath(null);
	}

	private static IPath path(Path p)
	{
		return new org.eclipse.core.runtime.Path(p.toString());
	}

	/**
	 * A LinkedHashSet keeps the folders in argument order, which the path-order assertions rely
	 * on.
	 */
	private static void add(Path... folders)
	{
		Set<IPath> paths = new LinkedHashSet<IPath>();
		for (Path folder : folders)
			paths.add(path(folder));
		MANAGER.addToDiscoveryPath(paths, null);
	}

	/**
	 * Fails the test unless the type has exactly one product, so callers can index it without
	 * checking.
	 */
	private static IProduct only(String typeId)
	{
		List<IProduct> products = MANAGER.getProducts(MANAGER.getProductType(typeId));
		assertEquals(1, products.size());
		return products.get(0);
	}

	/** Opens the preferences on the Products page, without blocking. */
	private static PreferenceDialog openPage()
	{
		PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(null, ProductsPreferencePage.PAGE_ID, null, null);
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}

	private static List<String> texts(TreeItem[] items)
	{
		List<String> texts = new ArrayList<String>();
		for (TreeItem item : items)
			texts.add(item.getText());
		return texts;
	}


	@Test
	void pageListsTypesAndProductsNewestFirstRefreshesAndShowsDetails() throws Exception
	{
		// The first product declares a variable, a layout entry and a contribution list, which the
		// Details text must show later.
		product(root, "c1", "type.id=t.compiler", "type.name=Compiler", "version=9.0.0", "variable.ROOT=/opt/c",
				"layout.bin=.", "contribution.paths=a, b");
		product(root, "c2", "type.id=t.compiler", "type.name=Compiler", "version=10.0.0");
		// Without a type.id the product is still listed under its type name, as Broken.
		product(root, "broken", "type.name=Broken", "version=1");
		add(root);

		PreferenceDialog dialog = openPage();
		try
		{
			ProductsPreferencePage page = (ProductsPreferencePage)dialog.getSelectedPage();
			// The path table shows the inactive default entry and the temporary folder, which
			// makes two rows.
			assertEquals(2, page.tblPath.getTable().getItemCount());
			TreeItem[] types = page.treeTools.getTree().getItems();
			assertEquals(List.of("Broken", "Compiler"), texts(types));
			// Products are listed newest first, so 10.0.0 comes before 9.0.0, each labelled with
			// its version, two spaces and its folder in brackets.
			assertEquals(List.of("10.0.0  [" + root.resolve("c2") + "]", "9.0.0  [" + root.resolve("c1") + "]"),
						 texts(types[1].getItems()));

			product(root, "c3", "type.id=t.compiler", "type.name=Compiler", "version=9.5.0");
			press(button(page.getControl(), CommonUIMessages.btnRefresh_label));
			processEvents();
			// Refresh picks up the new 9.5.0 folder, so the Compiler type now has three products.
			assertEquals(3, page.treeTools.getTree().getItems()[1].getItemCount());

			// Details shows every section of the selected product.
			page.treeTools.setSelection(new StructuredSelection(MANAGER.getProducts(MANAGER.getProductType("t.compiler")).get(2)));
			Button details = button(page.getControl(), CommonUIMessages.btnDetails_label);
			assertTrue(details.isEnabled());
			String[] shown = new String[1];
			onNextShell(shell ->
			{
				shown[0] = find(shell, Text.class).get(0).getText();
				shell.close();
			});
			press(details);
			for (String expected : new String[] { "Compiler v9.0.0", "t.compiler", "*** Declared Variables", "ROOT:",
					"*** File System Layout", root.resolve("c1").toString(), "*** Build-Time Contributions", "paths:" })
				assertTrue(shown[0].contains(expected), expected + " in " + shown[0]);

			// The discover-on-startup box is stored as soon as it is toggled.
			Button autodiscovery = find(page.getControl().getParent(), Button.class).stream()
				.filter(b -> b.getText().startsWith("Discover products")).findFirst().get();
			assertTrue(autodiscovery.getSelection());
			autodiscovery.setSelection(false);
			// setSelection sends no event, so the box is also pressed to make the page store the
			// new state.
			press(autodiscovery);
			assertFalse(CommonProjectCorePreferences.isAutodiscoveryEnabled());
		}
		finally
		{
			dialog.close();
			// Autodiscovery is a stored preference, so it is switched back on even if an assertion
			// failed.
			CommonProjectCorePreferences.setAutodiscoveryEnabled(true);
		}
	}


	@Test
	void discoveryPathKeepsOrderHoldsNoFolderTwiceAndEditsInPlace() throws Exception
	{
		Path a = Files.createDirectories(root.resolve("a")), b = Files.createDirectories(root.resolve("b")),
			 c = Files.createDirectories(root.resolve("c"));
		// Adding a again must not duplicate it, and it must keep its first position.
		add(a, b);
		add(a);
		List<PathEntry> entries = MANAGER.getDiscoveryPath();
		// The default entry always comes first, followed by the added folders in order.
		assertEquals(List.of(MANAGER.getDefaultDiscoveryPath().iterator().next(), path(a), path(b)),
					 entries.stream().map(e -> e.path).toList());
		assertFalse(entries.get(0).isRemovable());
		assertTrue(entries.get(1).isRemovable());

		// Edit, as the page does it: add the new folder, then point the old entry at it.
		add(c);
		MANAGER.modifyDiscoveryPath(entries.get(1), path(c), null);
		assertEquals(List.of(entries.get(0).path, path(c), path(b)), MANAGER.getDiscoveryPath().stream().map(e -> e.path).toList());

		// Asking to remove every entry leaves only the default one, which cannot be removed.
		MANAGER.removeFromDiscoveryPath(new HashSet<PathEntry>(MANAGER.getDiscoveryPath()), null);
		assertEquals(List.of(entries.get(0)), MANAGER.getDiscoveryPath());
		MANAGER.resetDiscoveryPath(null);
		// Resetting the path also empties the set of inactive entries.
		assertTrue(MANAGER.getInactiveDiscoveryPathEntries().isEmpty());
	}


	@Test
	void inactiveEntriesHideTheirProductsAndRefreshScansOnlyNewFolders() throws Exception
	{
		// The helper returns the product's folder, so its descriptor can be deleted later.
		Path a = product(root.resolve("a"), "p", "type.id=t.a", "type.name=A", "version=1.0.0");
		add(root.resolve("a"));
		assertNotNull(MANAGER.getProductType("t.a"));
		IProductType type = MANAGER.getProductType("t.a");

		Set<PathEntry> inactive = new HashSet<PathEntry>(MANAGER.getDiscoveryPath());
		MANAGER.setInactiveDiscoveryPathEntries(inactive);
		MANAGER.refresh(null);
		// Once its entry is inactive, the folder's type disappears after a refresh.
		assertNull(MANAGER.getProductType("t.a"));

		// Checked again, the folder's products come back from the earlier scan...
		Files.delete(a.resolve("product.properties"));
		inactive.remove(MANAGER.getDiscoveryPath().get(1));
		MANAGER.setInactiveDiscoveryPathEntries(inactive);
		MANAGER.refresh(null);
		// Refresh restores the very same type object from the earlier scan without reading the
		// folder.
		assertSame(type, MANAGER.getProductType("t.a"));
		// ...until the folders are scanned again.
		MANAGER.rediscover(null, false);
		// A rediscovery rescans the folders, finds no descriptor, and drops the type.
		assertNull(MANAGER.getProductType("t.a"));
	}


	@Test
	void descriptorsGiveErrorsWarningsAndDetails() throws Exception
	{
		// "1.x" does not parse as a version, and the error quotes it.
		product(root, "badVersion", "type.id=t.bad", "type.name=Bad", "version=1.x");
		// A descriptor with no type.id is an error, and its type takes the folder's name.
		product(root, "noType", "version=1.0.0");
		product(root, "needy", "type.id=t.needy", "type.name=Needy", "version=1.0.0", "requires.t.base=2.0.0",
				"variable.V=1", "layout.docs=docs", "contribution.list=x, y", "contribution.one=z");
		add(root);

		assertTrue(only("t.bad").getError().contains("1.x"));
		assertNotNull(only("noType").getError());
		assertEquals("noType", only("noType").getType().getName());

		IProduct needy = only("t.needy");
		assertNull(needy.getError());
		// The missing required type t.base gives a warning, not an error.
		assertTrue(needy.getWarning().contains("t.base"), needy.getWarning());
		product(root, "base", "type.id=t.base", "type.name=Base", "version=2.0.0");
		MANAGER.rediscover(null, false);
		needy = only("t.needy");
		// Once the requirement is met, the next warning is the missing docs layout folder.
		assertTrue(needy.getWarning().contains("docs"), needy.getWarning());
		Files.createDirectories(root.resolve("needy/docs"));
		// Creating the folder clears the warning on the same product object without a rediscovery,
		// so the warning is checked each time it is asked for.
		assertNull(needy.getWarning());

		IProduct.IDetailsProvider details = needy.getDetailsProvider();
		assertEquals(Version.parse("1.0.0"), details.getBasicDetails().get("Version"));
		ProductReference required = ((List<?>)details.getBasicDetails().get("Required products")).stream()
			.map(ProductReference.class::cast).findFirst().get();
		// The required reference resolves to the discovered base product itself.
		assertSame(only("t.base"), required.getProduct());
		assertEquals(Map.of("V", "1"), details.getDeclaredVariables());
		assertEquals(path(root.resolve("needy/docs")), details.getFileSystemLayout().get("docs"));
		assertEquals(List.of("x", "y"), details.getBuildTimeContributions().get("list"));
		assertEquals("z", details.getBuildTimeContributions().get("one"));
	}


	@Test
	void installRecordsProductsThatMustBeInstalledAndUninstallRemovesThem() throws Exception
	{
		// A folder holding no product descriptor cannot be installed.
		CoreException noProduct = assertThrows(CoreException.class,
			() -> MANAGER.install(path(Files.createDirectories(root.resolve("empty"))), null));
		assertTrue(noProduct.getStatus().getMessage().contains("No product"));

		Path plugin = product(root.resolve("elsewhere"), "plugin", "type.id=t.plugin", "type.name=Plugin",
							  "version=1.0.0", "requiresInstallation=true");
		// A product marked requiresInstallation outside the path is installed by adding its folder
		// to the path and needs a restart, and installing it again returns false.
		assertTrue(MANAGER.install(path(plugin), null));
		assertTrue(MANAGER.getDiscoveryPath().stream().anyMatch(e -> e.path.equals(path(plugin))));
		assertTrue(MANAGER.isRestartNeeded());
		assertFalse(MANAGER.isRestartRecommended());
		assertFalse(MANAGER.install(path(plugin), null));

		Set<IProduct> installed = Set.of(only("t.plugin"));
		// A second uninstall of the same products reports no change.
		assertTrue(MANAGER.uninstall(installed, null));
		assertFalse(MANAGER.uninstall(installed, null));

		// Discovered and not installed, it is installed by a rediscovery that installs.
		assertTrue(MANAGER.isRestartRecommended());
		MANAGER.rediscover(null, true);
		assertFalse(MANAGER.isRestartRecommended());
		assertTrue(MANAGER.uninstall(installed, null));
	}


	@Test
	void okAsksForTheNeededRestartAfterTheDialogHasClosed() throws Exception
	{
		// This leaves a restart pending before the page opens, so OK has to ask about it.
		assertTrue(MANAGER.install(path(product(root, "plugin", "type.id=t.ok", "type.name=Ok", "version=1.0.0",
												"requiresInstallation=true")), null));
		PreferenceDialog dialog = openPage();
		String[] question = new String[1];
		onNextShell(shell ->
		{
			question[0] = shell.getText();
			press(button(shell, "No"));
		});
		// The restart question is asked only after the preferences dialog has closed, which the
		// null shell confirms.
		press(button(dialog.getShell(), "Apply and Close"));
		assertNull(dialog.getShell());
		// The question arrives through the event loop, so events are pumped for up to ten seconds
		// until the callback records its title.
		for (long end = System.currentTimeMillis() + 10000; question[0] == null && System.currentTimeMillis() < end;)
			processEvents();
		assertEquals(CommonUIMessages.restartDialog_title, question[0]);
	}


	@Test
	void aDiscoveryNotifiedAsTheDialogClosesIsNoError()
	{
		PreferenceDialog dialog = openPage();
		// The refresh notifies the page's listeners just as the dialog closes, and any failure in
		// them surfaces only when events are processed.
		MANAGER.refresh(null);
		dialog.close();
		// The workbench only logs what the event loop throws: catch it here.
		Display display = Display.getCurrent();
		Consumer<RuntimeException> workbenchHandler = display.getRuntimeExceptionHandler();
		List<RuntimeException> thrown = new ArrayList<RuntimeException>();
		display.setRuntimeExceptionHandler(thrown::add);
		try
		{
			processEvents();
		}
		finally
		{
			// The workbench's own handler is put back even if processing throws.
			display.setRuntimeExceptionHandler(workbenchHandler);
		}
		assertEquals(List.of(), thrown);
	}


	@Test
	void installOfAFolderThePathCoversListsItsProductAtOnce() throws Exception
	{
		add(root);
		// The folder is already covered by the path, so install returns false, yet the product is
		// listed right away.
		assertFalse(MANAGER.install(path(product(root, "new", "type.id=t.new", "type.name=New", "version=1.0.0")), null));
		assertNotNull(MANAGER.getProductType("t.new"));
	}


	@Test
	void detailsNameARequiredProductByItsTypeNameWhateverTheFolderOrder() throws Exception
	{
		// The requiring product's folder name sorts before its requirement's, and the details text
		// must still resolve the requirement to its type name.
		product(root, "a", "type.id=t.user", "type.name=User", "version=1.0.0", "requires.t.sdk=1.0.0");
		product(root, "z", "type.id=t.sdk", "type.name=Example SDK", "version=1.0.0");
		add(root);
		ProductDetailsDialog details = new ProductDetailsDialog(null, only("t.user"));
		details.setBlockOnOpen(false);
		details.open();
		String shown = find(details.getShell(), Text.class).get(0).getText();
		details.close();
		assertTrue(shown.contains("Example SDK v1.0.0"), shown);
	}


	@Test
	void autodiscoveryDiscoversOnFirstUseOnlyWhenOn() throws Exception
	{
		product(root, "p", "type.id=t.auto", "type.name=Auto", "version=1.0.0");
		add(root);
		try
		{
			CommonProjectCorePreferences.setAutodiscoveryEnabled(false);
			// A new anonymous instance starts without discovered products, so it shows whether
			// first use triggers discovery, apart from the shared singleton.
			ProductDiscoveryManager off = new ProductDiscoveryManager() {};
			assertTrue(off.getProductTypes().isEmpty());
			off.refresh(null);
			assertEquals(1, off.getProductTypes().size());

			CommonProjectCorePreferences.setAutodiscoveryEnabled(true);
			// With autodiscovery on, the first query discovers without an explicit refresh.
			assertEquals(1, new ProductDiscoveryManager() {}.getProductTypes().size());
		}
		finally
		{
			CommonProjectCorePreferences.setAutodiscoveryEnabled(true);
		}
	}


	@Test
	void versionsCompareNumericallyAndShowTheQualifierOnRequest()
	{
		// Segments compare as numbers, so 10 is greater than 9 even though it sorts before it as
		// text.
		assertTrue(Version.parse("1.10.0").compareTo(Version.parse("1.9.0")) > 0);
		// A version with a qualifier orders after the same version without one.
		assertTrue(Version.parse("1.0.0").compareTo(Version.parse("1.0.0.a")) < 0);
		assertEquals(Version.parse("1.2.3.b"), Version.parse("1.2.3.b"));
		assertEquals(Version.parse("1.2.3.b").hashCode(), Version.parse("1.2.3.b").hashCode());
		// The qualifier is left out of display text unless true is passed.
		assertEquals("1.2.3", Version.parse("1.2.3.b").toDisplayString());
		assertEquals("1.2.3.b", Version.parse("1.2.3.b").toDisplayString(true));
		// Two segments are not enough, so parsing is rejected.
		assertThrows(IllegalArgumentException.class, () -> Version.parse("1.2"));
	}
}
