/*
 * Shows an editable list of product references on a tab injected into the example properties page,
 * and writes that list to the project's preference node. The list belongs to the
 * ExamplePropertiesPage and is only referenced here, so every ProductsPage built for the same page
 * edits the same entries. The list is read from the store only while the page has none.
 * createControls must run before initializeControls, which rebuilds the table from the list.
 * select edits the list through ProductSelectionDialog and tells the viewer, and save serializes
 * the list and flushes the node.
 */
package com.ti.common.project.ui.example;

import com.ti.common.project.core.Version;
import com.ti.common.project.core.products.IProduct;
import com.ti.common.project.core.products.ProductReference;
import com.ti.common.project.ui.internal.CommonProjectUIConstants;
import com.ti.common.project.ui.internal.dialogs.IInjectedPage;
import com.ti.common.project.ui.internal.dialogs.ProductSelectionDialog;
import com.ti.common.project.ui.internal.properties.CTIToolTipProvider;
import com.ti.common.project.ui.internal.properties.ConfigurationPropertiesPageViewer;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.statushandlers.StatusManager;
import org.osgi.service.prefs.BackingStoreException;

/**
 * The products chosen for the project, on a tab of their own. They are kept in the project's
 * settings, one <code>type id|version|type name</code> a line.
 */
@SuppressWarnings({ "nls", "restriction" })
public class ProductsPage implements IInjectedPage
{
	// This is the key inside the example's project preference node, and also the property name
	// passed to the viewer on each change.
	private static final String PREF__PRODUCTS = "PRODUCTS";

	private final ConfigurationPropertiesPageViewer viewer;
	private final IProject project;
	// This is the same object as the page's products field, so changes made here are what save
	// writes.
	private final List<ProductReference> products;
	private Composite composite;
	private Table table;


	/**
	 * Shows the products chosen in this properties page, read from the project's settings the
	 * first time, so that a choice outlives a change of configuration until OK or Cancel.
	 */
	public ProductsPage(ConfigurationPropertiesPageViewer viewer, ExamplePropertiesPage page)
	{
		this.viewer = viewer;
		this.project = page.getProject();
		// The store is read only once per open page, so a new instance does not reset an earlier
		// unsaved choice.
		if (page.products == null)
		{
			page.products = new ArrayList<ProductReference>();
			// An empty stored value gives one empty line, which splits into a single field and is
			// skipped.
			for (String line : getStore().get(PREF__PRODUCTS, "").split("\n"))
			{
				// The limit of 3 keeps any further '|' inside the type name. For example,
				// "a|1.0|X|Y" gives a, 1.0 and "X|Y".
				String[] f = line.split("\\|", 3);
				// Lines with fewer than three fields are dropped without notice.
				if (f.length == 3)
					page.products.add(new ProductReference(f[0], Version.parse(f[1]), f[2]));
			}
		}
		products = page.products;
	}


	// This is the id the opening handler puts on the shell to have this tab selected.
	@Override public String getId() { return CommonProjectUIConstants.TAB_ID__PRODUCTS; }
	@Override public String getName() { return "Products"; }
	@Override public String getShortName() { return "Products"; }
	@Override public Image getImage() { return null; }
	@Override public String getDescription() { return "The products this project uses"; }
	@Override public boolean isPageComplete() { return true; }
	@Override public String getErrorMessage() { return null; }
	@Override public String getWarningMessage() { return null; }


	@Override
	public Control createControls(Composite parent)
	{
		composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		// Single selection gives Edit at most one row to work on.
		table = new Table(composite, SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// Each row's tooltip shows where its product is.
		new CTIToolTipProvider(table)
		{
			@Override
			protected void updateToolTipContent(Item item)
			{
				IProduct product = ((ProductReference)item.getData()).getProduct();
				// A reference that resolves to no product shows a fixed text in place of a path.
				setToolTipText(product != null ? product.getLocation().toOSString() : "Not discovered");
			}
		};

		Composite buttons = new Composite(composite, SWT.NONE);
		buttons.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
		buttons.setLayout(new GridLayout());
		Button btnAdd = new Button(buttons, SWT.PUSH);
		btnAdd.setText("&Add...");
		btnAdd.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		// A null edited reference means the dialog is adding a product.
		btnAdd.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> select(null)));
		Button btnEdit = new Button(buttons, SWT.PUSH);
		btnEdit.setText("&Edit...");
		btnEdit.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		btnEdit.addSelectionListener(SelectionListener.widgetSelectedAdapter(e ->
		{
			// With no row selected, Edit does nothing.
			if (table.getSelectionCount() == 1)
				select((ProductReference)table.getSelection()[0].getData());
		}));
		return composite;
	}


	@Override
	public void initializeControls()
	{
		// The table is cleared and refilled so the rows follow the list's order after each edit.
		table.removeAll();
		for (ProductReference product : products)
		{
			TableItem item = new TableItem(table, SWT.NONE);
			item.setText(product.toString());
			item.setData(product);
		}
	}


	@Override
	public void setVisible(boolean visible)
	{
		if (visible)
			table.setFocus();
	}


	@Override
	public void dispose()
	{
		if (composite != null)
			composite.dispose();
	}


	/**
	 * Lets the user choose a product; the chosen one replaces <code>edited</code> and any other of
	 * its type.
	 */
	private void select(ProductReference edited)
	{
		// This is a copy of the current choices for the dialog; changes the dialog makes to the
		// set do not reach the list.
		Set<ProductReference> chosen = new LinkedHashSet<ProductReference>(products);
		ProductSelectionDialog dialog = edited == null ? new ProductSelectionDialog(table.getShell(), chosen)
													   : new ProductSelectionDialog(table.getShell(), edited, chosen);
		// Cancel, or a dialog that returns no product, leaves the list untouched.
		if (dialog.open() != Window.OK || dialog.getProduct() == null)
			return;
		ProductReference selected = dialog.getProduct();
		// The edited entry keeps its place; an added entry goes at the end.
		int index = edited != null ? products.indexOf(edited) : products.size();
		products.remove(edited);
		// Drops every other entry of the chosen type, so that type appears exactly once
		// afterwards.
		products.removeIf(p -> p.typeId.equals(selected.typeId));
		// Removals may have shortened the list, so the index is clamped. For example, editing C at
		// index 2 of [A, B, C] with a choice of A's type leaves [B], so min(2, 1) puts the new
		// entry at 1.
		products.add(Math.min(index, products.size()), selected);
		initializeControls();
		// This only marks the page changed; nothing is stored until save.
		viewer.notifyChange(PREF__PRODUCTS);
	}


	/**
	 * Keeps the chosen products in the project's settings.
	 */
	public void save()
	{
		// Writes one line per entry, each ending in a newline, in the format the constructor
		// parses. The trailing empty piece after the last newline is dropped by split.
		StringBuilder sb = new StringBuilder();
		for (ProductReference product : products)
			sb.append(product.typeId).append('|').append(product.version.toDisplayString(true)).append('|')
			  .append(product.getProductTypeDisplayName()).append('\n');
		IEclipsePreferences store = getStore();
		store.put(PREF__PRODUCTS, sb.toString());
		try
		{
			// If flush fails, the failure is shown to the user through StatusManager rather than
			// thrown to the caller.
			store.flush();
		}
		catch (BackingStoreException e)
		{
			StatusManager.getManager().handle(new org.eclipse.core.runtime.Status(
				org.eclipse.core.runtime.IStatus.ERROR, "com.ti.common.project.ui.example", e.getMessage(), e),
				StatusManager.SHOW);
		}
	}


	private IEclipsePreferences getStore()
	{
		// Returns the project-scoped node under the example plug-in's qualifier, so the value is
		// stored with the project.
		return new ProjectScope(project).getNode("com.ti.common.project.ui.example");
	}
}
