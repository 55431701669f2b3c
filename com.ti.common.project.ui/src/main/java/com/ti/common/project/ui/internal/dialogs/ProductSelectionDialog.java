/*
 * Modal dialog for picking a product type and then one of its versions; after OK, getProduct
 * returns the pick as a ProductReference. The constructor loads this dialog's section of the
 * plugin's dialog settings. createContents builds the widgets through createDialogArea and
 * createControls, then initializeControls fills the type combo, then the version combo, and then
 * sets enablement. Both combos store the backing object under each display string with setData, so
 * later steps recover the IProductType or ProductReference from the combo's current text. Changing
 * the type refills the versions and reruns enablement, and OK reads the selected version's
 * reference and stores its type id for the next opening.
 */
package com.ti.common.project.ui.internal.dialogs;

import com.ti.common.project.core.Version;
import com.ti.common.project.core.products.IProduct;
import com.ti.common.project.core.products.IProductType;
import com.ti.common.project.core.products.ProductDiscoveryManager;
import com.ti.common.project.core.products.ProductReference;
import com.ti.common.project.ui.internal.CommonProjectUIMessages;
import com.ti.common.project.ui.internal.CommonProjectUIPlugin;
import com.ti.common.project.ui.internal.preferences.ProductsPreferencePage;
import com.ti.common.ui.util.CommonUIUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.PreferencesUtil;

@SuppressWarnings({ "restriction"})
public class ProductSelectionDialog extends Dialog
{
    // Section name and key in the plugin's dialog settings; the stored type id preselects a type
    // when no product is being edited.
    private static final String
        SECT__PRODUCT_SELECTION_DIALOG = ProductSelectionDialog.class.getName(),
        STG__PRODUCT_TYPE = "PRODUCT_TYPE";

    // Products already chosen, keyed by type id; if two references share a type id, only the one
    // iterated last is kept.
    protected final Map<String, ProductReference>
        alreadySelectedProducts = new HashMap<String, ProductReference>();
    protected Combo
        cboProductType, cboProductVersion;
    // The product being edited, or null when adding; okPressed replaces it with the chosen
    // version's reference.
    protected ProductReference
        product;
    protected IDialogSettings
        settings;

    // Dialog for adding a product; a null set is treated as empty.
    public ProductSelectionDialog(Shell shell, Set<ProductReference> alreadySelectedProducts)
    {
        this(shell);
        if (alreadySelectedProducts != null) {
            for (ProductReference alreadySelectedProduct : alreadySelectedProducts) {
                this.alreadySelectedProducts.put(alreadySelectedProduct.typeId, alreadySelectedProduct);
            }
        }
    }

    // Dialog for editing an existing product, whose type and version are preselected when they can
    // be found.
    public ProductSelectionDialog(Shell shell, ProductReference product, Set<ProductReference> alreadySelectedProducts)
    {
        this(shell);
        this.product = product;
        if (alreadySelectedProducts != null) {
            for (ProductReference alreadySelectedProduct : alreadySelectedProducts) {
                this.alreadySelectedProducts.put(alreadySelectedProduct.typeId, alreadySelectedProduct);
            }
        }
    }

    // Reuses the settings section named after this class and creates it on first use, so settings
    // is non-null afterwards.
    protected ProductSelectionDialog(Shell shell)
    {
        super(shell);
        IDialogSettings pluginDialogSettings = CommonProjectUIPlugin.getDefault().getDialogSettings();
        settings = pluginDialogSettings.getSection(SECT__PRODUCT_SELECTION_DIALOG);
        if (settings == null) {
            settings = pluginDialogSettings.addNewSection(SECT__PRODUCT_SELECTION_DIALOG);
        }
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }

    @Override
    protected void configureShell(Shell newShell)
    {
        super.configureShell(newShell);
        newShell.setText(getDialogTitle());
    }

    protected String getDialogTitle()
    {
        return CommonProjectUIMessages.productSelectionDialog_title;
    }

    protected String getNoteText()
    {
        return CommonProjectUIMessages.productSelectionDialog_note;
    }

    public ProductReference getProduct()
    {
        return product;
    }

    // Controls are filled only after super.createContents has built both the dialog area and the
    // button bar, so updateEnablement can reach the OK button.
    @Override
    protected Control createContents(Composite parent)
    {
        Control
            contents = super.createContents(parent);
        initializeControls();
        return contents;
    }
    
    // Final, so subclasses extend createControls instead; the wrapping note label always sits
    // above whatever createControls adds.
    @Override
    protected final Control createDialogArea(Composite parent)
    {
        Composite clientArea = (Composite) super.createDialogArea(parent);
        ((GridData) clientArea.getLayoutData()).widthHint = 800;
        Label
            lbl = new Label(clientArea, SWT.WRAP);
        lbl.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        lbl.setText(getNoteText());
        CommonUIUtil.createSpace(clientArea);
        createControls(clientArea);
        return clientArea;
    }

    // Hook for subclasses; by default it adds only the type and version selector.
    protected void createControls(Composite clientArea)
    {
        createProductSelectionControls(clientArea);
    }

    // Two-column grid with the type and version combos side by side and the preferences link
    // spanning both columns beneath them.
    protected Composite createProductSelectionControls(Composite parent)
    {
        Composite
            cmp = new Composite(parent, SWT.NULL);
        GridLayout
            glCmp = new GridLayout(2, false);
        glCmp.marginWidth = 0;
        glCmp.marginHeight = 0;
        cmp.setLayout(glCmp);
        cmp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        cboProductType = new Combo(cmp, SWT.READ_ONLY);
        cboProductType.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // Versions are refilled before enablement is recomputed, because enablement depends on how
        // many versions are listed.
        cboProductType.addSelectionListener(
            new SelectionAdapter()
            {
                @Override
                public void widgetSelected(SelectionEvent e)
                {
                    updateProductVersions();
                    updateEnablement();
                }
            }
        );
        cboProductVersion = new Combo(cmp, SWT.READ_ONLY);
        cboProductVersion.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        Link
            lnk = new Link(cmp, SWT.NONE);
        lnk.setText(CommonProjectUIMessages.productSelectionDialog_link_openPreferences);
        lnk.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        // The link closes this dialog first and then opens the products preference page on the
        // parent shell; nothing here reopens the dialog afterwards.
        lnk.addSelectionListener(
            new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    close();
                    PreferencesUtil.createPreferenceDialogOn(
                        getParentShell(),
                        ProductsPreferencePage.PAGE_ID,
                        null,
                        null
                    ).open();
                }
                @Override
                public void widgetDefaultSelected(SelectionEvent e) {
                    widgetSelected(e);
                }
            }
        );
        return cmp;
    }
    
    // The combos stay null if a subclass's createControls skipped createProductSelectionControls;
    // updateEnablement checks for that itself.
    protected void initializeControls()
    {
        if (cboProductVersion != null) {
            updateProductTypes();
            updateProductVersions();
        }
        updateEnablement();
    }

    // Overridable source of the listed types; by default, every type known to the discovery
    // manager.
    protected Set<IProductType> getAvailableProductTypes()
    {
        return ProductDiscoveryManager.INSTANCE.getProductTypes();
    }
    
    // Each type entry gets a prefix: a check mark if the type is in alreadySelectedProducts, with
    // an editing token added for the edited product's type, or five spaces otherwise so that names
    // line up. The display string is the setData key, and displayStringIndex maps each type id
    // back to its string for preselection.
    protected void updateProductTypes()
    {
        cboProductType.removeAll();
        Set<IProductType>
            productTypes = getAvailableProductTypes();
        boolean
            hasSelectionBeenMade = false;
        Map<String, String>
            displayStringIndex = new HashMap<String, String>();
        String
            displayString;
        for (IProductType productType : productTypes) {
            displayString = productType.getName();
            if (alreadySelectedProducts.containsKey(productType.getId())) {
                displayString = "\u2714 " + displayString;
                if ((product != null) && product.typeId.equals(productType.getId())) {
                    displayString += CommonProjectUIMessages.productSelectionDialog_token_editing;
                }
            }
            else {
                displayString = "     " + displayString;
            }
            cboProductType.add(displayString);
            cboProductType.setData(displayString, productType);
            displayStringIndex.put(productType.getId(), displayString);
        }
        // Selection order: the edited product's type; if that type is no longer discovered, an
        // extra "unknown" entry at index 0 that holds the ProductReference itself; with no edited
        // product, the type id saved in settings; otherwise the first item.
        if (product != null) {
            IProductType
                productType = product.getType();
            if (productType != null) {
                displayString = displayStringIndex.get(productType.getId());
                if (displayString != null) {
                    cboProductType.setText(displayString);
                    // Checking that the text is not empty confirms the entry was actually selected
                    // before the selection counts as made.
                    if (!cboProductType.getText().isEmpty()) {
                        hasSelectionBeenMade = true;
                    }
                }
            }
            else {
                displayString = "\u2714 " + product.getProductTypeDisplayName() +
                    CommonProjectUIMessages.productSelectionDialog_token_unknown;
                cboProductType.add(displayString, 0);
                cboProductType.setData(displayString, product);
                cboProductType.select(0);
                hasSelectionBeenMade = true;
            }
        }
        else {
            IProductType
                productType = ProductDiscoveryManager.INSTANCE.getProductType(settings.get(STG__PRODUCT_TYPE));
            if (productType != null) {
                displayString = displayStringIndex.get(productType.getId());
            if (displayString != null) {
                cboProductType.setText(displayString);
                if (!cboProductType.getText().isEmpty()) {
                    hasSelectionBeenMade = true;
                }
            }
            }
        }
        if (!hasSelectionBeenMade) {
            cboProductType.select(0);
        }
    }

    // Rebuilds the versions for the type whose data matches the combo text. For a discovered type
    // it lists every discovered product and then adds the edited product, so its version appears
    // even if it is no longer discovered. For the unknown-type entry, only the edited product is
    // listed. Versions are map keys, so each version appears once, and the edited reference
    // replaces a discovered one of equal version.
    protected void updateProductVersions()
    {
        cboProductVersion.removeAll();
        Map<Version, ProductReference>
            versionsToProducts = new HashMap<Version, ProductReference>();
        Map<Version, String>
            displayStringIndex = new HashMap<Version, String>();
        Object
            productTypeData = cboProductType.getData(cboProductType.getText());
        if (productTypeData instanceof IProductType) {
            IProductType
                productType = (IProductType) productTypeData;
            for (IProduct product : ProductDiscoveryManager.INSTANCE.getProducts(productType)) {
                versionsToProducts.put(product.getVersion(), new ProductReference(product));
            }
            // The type check is by identity against the combo data, so the edited product is
            // merged only while its own type is shown.
            if ((this.product != null) && (this.product.getType() == productTypeData)) {
                versionsToProducts.put(this.product.version, this.product);
            }
        }
        else
        if (productTypeData instanceof ProductReference) {
            if (this.product == productTypeData) {
                versionsToProducts.put(this.product.version, this.product);
            }
        }
        List<Version>
            sortedVersions = new LinkedList<Version>(versionsToProducts.keySet());
        // Reverse natural order of Version puts the highest version first, so the fallback
        // select(0) picks it.
        Collections.sort(sortedVersions, Collections.reverseOrder());
        String
            displayString;
        ProductReference
            product;
        IProduct
            resolvedProduct;
        for (Version version : sortedVersions) {
            displayString = version.toDisplayString();
            product = versionsToProducts.get(version);
            resolvedProduct = product.getProduct();
            // An entry is tagged unavailable when its reference no longer resolves to a product,
            // or resolves to one of a different version.
            if ((resolvedProduct == null) || !resolvedProduct.getVersion().equals(product.version)) {
                displayString += CommonProjectUIMessages.productSelectionDialog_token_unavailable;
            }
            cboProductVersion.add(displayString);
            cboProductVersion.setData(displayString, product);
            displayStringIndex.put(version, displayString);
        }
        boolean
            hasSelectionBeenMade = false;
        // The edited product's version is preselected only while its own type is shown; otherwise
        // the first, highest version is selected.
        if ((this.product != null) && (this.product.getType() == productTypeData)) {
            displayString = displayStringIndex.get(this.product.version);
            if (displayString != null) {
                cboProductVersion.setText(displayString);
                if (!cboProductVersion.getText().isEmpty()) {
                    hasSelectionBeenMade = true;
                }
            }
        }
        if (!hasSelectionBeenMade) {
            cboProductVersion.select(0);
        }
    }

    // Version selection and OK are turned off when the chosen type already has a product in
    // alreadySelectedProducts, unless it is the type being edited. They are also off for the
    // edited product's unknown-type entry, which has only the one version. Nothing changes while
    // cboProductType is null or disabled.
    protected void updateEnablement()
    {
        if ((cboProductType != null) && cboProductType.getEnabled()) {
            boolean
                allowVersionSelection = true;
            Object
                productTypeData = cboProductType.getData(cboProductType.getText());
            if (productTypeData instanceof IProductType) {
                IProductType
                    productType = (IProductType) productTypeData;
                if (alreadySelectedProducts.containsKey(productType.getId())) {
                    allowVersionSelection = false;
                    if ((product != null) && (product.getType() == productTypeData)) {
                        allowVersionSelection = true;
                    }
                }
            }
            else
            if (productTypeData instanceof ProductReference) {
                if (product == productTypeData) {
                    allowVersionSelection = false;
                }
            }
            cboProductVersion.setEnabled(allowVersionSelection);
            // The OK button is null until the button bar has been built. With no version listed
            // there is nothing to choose, so OK stays disabled.
            if (getButton(Window.OK) != null) {
                getButton(Window.OK).setEnabled(allowVersionSelection && (cboProductVersion.getItemCount() > 0));
            }
        }
    }

    // Only while the version combo is enabled does product take the selected reference and its
    // type id get saved; otherwise product keeps its earlier value. super.okPressed runs in
    // finally, so the dialog still closes with OK status even if reading the selection throws.
    @Override
    protected void okPressed()
    {
        try {
            if ((cboProductVersion != null) && cboProductVersion.getEnabled()) {
                product = (ProductReference) cboProductVersion.getData(cboProductVersion.getText());
                settings.put(STG__PRODUCT_TYPE, product.typeId);
            }
        }
        finally {
            super.okPressed();
        }
    }
}
