/*
 * Drives the product selection dialog against three products, Alpha 1.0.0 and 2.0.0 and Beta
 * 1.0.0, written into a temporary folder before each test. Each test opens the dialog without
 * blocking, works its combos through UITestUtil helpers, and reads the result back. The tests
 * check the check-mark and padding on type labels, the locking of types already chosen, the
 * ordering and marking of versions, and placeholders for unknown types. Discovery runs through the
 * shared manager singleton, so setup and teardown reset its path each time.
 */
package com.ti.common.project.ui.internal.dialogs;

import static com.ti.common.project.ui.tests.UITestUtil.*;
import static org.junit.jupiter.api.Assertions.*;

import com.ti.common.project.core.Version;
import com.ti.common.project.core.internal.tools.ADiscoveryManager.PathEntry;
import com.ti.common.project.core.products.ProductDiscoveryManager;
import com.ti.common.project.core.products.ProductReference;
import com.ti.common.project.ui.internal.preferences.ProductsPreferencePage;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The rules of the product selection dialog, on discovered products Alpha 1.0.0 and 2.0.0 and Beta
 * 1.0.0.
 */
class ProductSelectionDialogTest
{
	private static final ProductDiscoveryManager MANAGER = ProductDiscoveryManager.INSTANCE;

	@TempDir
	Path root;

	private ProductSelectionDialog dialog;

	/**
	 * Marking every default path entry inactive before adding the temporary folder leaves these
	 * three products as the only ones discovered.
	 */
	@BeforeEach
	void discoverProducts() throws Exception
	{
		product(root, "a1", "type.id=t.alpha", "type.name=Alpha", "version=1.0.0");
		product(root, "a2", "type.id=t.alpha", "type.name=Alpha", "version=2.0.0");
		product(root, "b1", "type.id=t.beta", "type.name=Beta", "version=1.0.0");
		MANAGER.resetDiscoveryPath(null);
		MANAGER.setInactiveDiscoveryPathEntries(new HashSet<PathEntry>(MANAGER.getDiscoveryPath()));
		MANAGER.addToDiscoveryPath(Set.of(new org.eclipse.core.runtime.Path(root.toString())), null);
	}

	@AfterEach
	void closeAndReset()
	{
		if (dialog != null)
			dialog.close();
		// The manager is a singleton, so the path is reset for the next test even if this one
		// failed.
		MANAGER.resetDiscoveryPath(null);
	}

	/**
	 * The dialog is opened without blocking so the test can go on while it is shown, and it is
	 * kept in the field so teardown closes it.
	 */
	private void open(ProductSelectionDialog d)
	{
		dialog = d;
		dialog.setBlockOnOpen(false);
		dialog.open();
	}

	private static ProductReference ref(String typeId, String version, String name)
	{
		return new ProductReference(typeId, Version.parse(version), name);
	}

	/**
	 * SWT does not send a Selection event for a programmatic select, so it is fired by hand to
	 * make the dialog react.
	 */
	private void selectType(int index)
	{
		dialog.cboProductType.select(index);
		fire(dialog.cboProductType, SWT.Selection);
	}

	private boolean isOkEnabled()
	{
		return button(dialog.getShell(), IDialogConstants.OK_LABEL).isEnabled();
	}


	@Test
	void chosenTypesAreMarkedAndLockedAndTheLastTypeIsRemembered()
	{
		open(new ProductSelectionDialog(null, Set.of(ref("t.alpha", "1.0.0", "Alpha"))));
		// Types already chosen get a check mark and the others five spaces, so the names line up.
		assertEquals(List.of("\u2714 Alpha", "     Beta"), List.of(dialog.cboProductType.getItems()));

		// Picking a type that is already chosen disables the version combo and OK.
		selectType(0);
		assertFalse(dialog.cboProductVersion.getEnabled());
		assertFalse(isOkEnabled());

		selectType(1);
		assertTrue(isOkEnabled());
		assertEquals(List.of("1.0.0"), List.of(dialog.cboProductVersion.getItems()));
		dialog.okPressed();
		assertEquals("t.beta", dialog.getProduct().typeId);

		// A fresh dialog with no product preselects the type that was last confirmed, Beta.
		open(new ProductSelectionDialog(null, null));
		assertEquals("     Beta", dialog.cboProductType.getText());
	}


	@Test
	void theEditedProductIsMarkedWithVersionsNewestFirstAndUnavailableOnesMarked()
	{
		ProductReference edited = ref("t.alpha", "3.0.0", "Alpha");
		open(new ProductSelectionDialog(null, edited, Set.of(edited)));
		assertEquals("\u2714 Alpha (editing)", dialog.cboProductType.getText());
		// The edited version 3.0.0 is not discovered, yet it is listed first and marked
		// unavailable, ahead of 2.0.0 and 1.0.0, newest first.
		assertEquals(List.of("3.0.0 (unavailable)", "2.0.0", "1.0.0"), List.of(dialog.cboProductVersion.getItems()));
		assertEquals("3.0.0 (unavailable)", dialog.cboProductVersion.getText());
		assertTrue(dialog.cboProductVersion.getEnabled());
		assertTrue(isOkEnabled());

		dialog.cboProductVersion.select(1);
		dialog.okPressed();
		assertEquals(Version.parse("2.0.0"), dialog.getProduct().version);
	}


	@Test
	void okStaysDisabledWhenNoProductIsDiscovered()
	{
		// Setup made the temporary folder active, and this deactivates it too, so the refresh
		// finds no product at all.
		MANAGER.setInactiveDiscoveryPathEntries(new HashSet<PathEntry>(MANAGER.getDiscoveryPath()));
		MANAGER.refresh(null);
		open(new ProductSelectionDialog(null, null));
		assertEquals(0, dialog.cboProductVersion.getItemCount());
		assertFalse(isOkEnabled());
	}


	@Test
	void anUnknownTypeGetsAPlaceholderThatCanOnlyBeCancelled()
	{
		ProductReference gone = ref("t.gone", "1.0.0", "Gone");
		open(new ProductSelectionDialog(null, gone, Set.of(gone)));
		// An edited product whose type is not discovered gets a checked placeholder at index 0,
		// which is selected but cannot be confirmed.
		assertEquals("\u2714 Gone (unknown)", dialog.cboProductType.getItem(0));
		assertEquals(0, dialog.cboProductType.getSelectionIndex());
		assertFalse(dialog.cboProductVersion.getEnabled());
		assertFalse(isOkEnabled());
	}


	@Test
	void theLinkOpensTheProductsPreferencePage()
	{
		Shell workbenchShell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		open(new ProductSelectionDialog(workbenchShell, null));
		Object[] shownPage = new Object[1];
		// The callback receives the preferences shell opened by the link, records its selected
		// page, and closes it.
		onNextShell(shell ->
		{
			PreferenceDialog preferences = (PreferenceDialog)shell.getData();
			shownPage[0] = preferences.getSelectedPage();
			preferences.close();
		});
		fire(find(dialog.getShell(), Link.class).get(0), SWT.Selection);
		assertInstanceOf(ProductsPreferencePage.class, shownPage[0]);
		// Following the link also closes the selection dialog itself.
		assertTrue(dialog.getShell() == null);
	}
}
