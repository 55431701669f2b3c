/*
 * Provides the preference page that lists discovered products grouped by product type, and lets
 * the user install products from a directory, uninstall selected products and view one product's
 * details. It plugs product-specific pieces into the inherited build-tools page: the discovery
 * manager singleton, a tree content provider whose roots are product types and whose children are
 * each type's products, a label provider, label strings and extra buttons. Install and uninstall
 * run on a progress-dialog worker thread and pass the manager's restart flag back through a
 * one-element array. When that flag is set, they schedule a UI job that asks for a restart. A
 * selection listener on the tools tree enables Uninstall and Details only for fitting selections,
 * and a checkbox writes the startup auto-discovery preference as soon as it is toggled.
 */
package com.ti.common.project.ui.internal.preferences;

import com.ti.common.project.core.internal.CommonProjectCorePreferences;
import com.ti.common.project.core.products.IProduct;
import com.ti.common.project.core.products.IProductType;
import com.ti.common.project.core.products.ProductDiscoveryManager;
import com.ti.common.project.ui.internal.CommonProjectUIImages;
import com.ti.common.project.ui.internal.CommonProjectUIMessages;
import com.ti.common.project.ui.internal.CommonProjectUIPlugin;
import com.ti.common.project.ui.internal.dialogs.ProductDetailsDialog;
import com.ti.common.ui.internal.CommonUIMessages;
import com.ti.common.ui.util.CommonUIUtil;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.WorkbenchJob;

/**
 * This class implements the Products preference page.
 */
public class ProductsPreferencePage extends ABuildToolsPreferencePage
{
    // ========================================================================
    // Constants

    /** The ID to open the Products preference page (value is <code>com.ti.common.project.ui.preferences.ProductsPreferencePage</code>). */
    public static final String PAGE_ID = "com.ti.common.project.ui.preferences.ProductsPreferencePage"; //$NON-NLS-1$

    // ========================================================================
    // Overridden Methods

    @Override
    protected ProductDiscoveryManager getDiscoveryManager()
    {
        // Returns the shared singleton, so the base page, the content provider and the install and
        // uninstall handlers below all work against the same manager.
        return ProductDiscoveryManager.INSTANCE;
    }

    @Override
    protected Control createContents(Composite parent)
    {
        // Builds the inherited contents first, then adds a spacer and the checkbox to the same
        // parent, so these extra controls come after the inherited ones.
        Control contents = super.createContents(parent);
        CommonUIUtil.createSpace(parent);
        {   // Enable tool auto-discovery on startup
            // Falls back to "Eclipse" when the running platform defines no product, so the label's
            // placeholder is always filled.
            String productName = "Eclipse";
            if (Platform.getProduct() != null)
            {
                productName = Platform.getProduct().getName();
            }
            final Button chkEnableAutodiscovery = new Button(parent, SWT.CHECK);
            chkEnableAutodiscovery.setText(NLS.bind(CommonProjectUIMessages.productsPreferencePage_discoverOnStartup, productName));
            // The checkbox starts from the stored preference, and each toggle writes the new value
            // back at once from the listener below.
            chkEnableAutodiscovery.setSelection(CommonProjectCorePreferences.isAutodiscoveryEnabled());
            chkEnableAutodiscovery.addSelectionListener(new SelectionAdapter()
            {
                @Override
                public void widgetSelected(SelectionEvent e)
                {
                    CommonProjectCorePreferences.setAutodiscoveryEnabled(chkEnableAutodiscovery.getSelection());
                }

                // Default selection is routed to the same handler, so both selection paths store
                // the preference.
                @Override
                public void widgetDefaultSelected(SelectionEvent e)
                {
                    widgetSelected(e);
                }
            });
        }
        return contents;
    }

    @Override
    protected ATreeContentProvider createToolsTreeContentProvider()
    {
        return new ATreeContentProvider()
        {
            @Override
            public Object[] getElements(Object inputElement)
            {
                // The roots are the product types reported by the manager, read again on each
                // call, so refreshing the viewer shows the manager's current list.
                return ProductDiscoveryManager.INSTANCE.getProductTypes().toArray();
            }

            @Override
            public boolean hasChildren(Object element)
            {
                // Every product type reports children even when it has no products, while products
                // are always leaves; this matches getChildren, which only expands types.
                if (element instanceof IProductType)
                {
                    return true;
                }
                return false;
            }

            @Override
            public Object[] getChildren(Object element)
            {
                if (element instanceof IProductType)
                {
                    return ProductDiscoveryManager.INSTANCE.getProducts((IProductType) element).toArray();
                }
                // Non-type elements have no children, consistent with hasChildren returning false
                // for them.
                return null;
            }
        };
    }

    @Override
    protected ATreeLabelProvider createToolsTreeLabelProvider()
    {
        return new ATreeLabelProvider(false)
        {
            @Override
            public StyledString getStyledText(Object element)
            {
                // The inherited label provider takes precedence; the product-specific text below
                // is used only when it returns null.
                StyledString baseValue = super.getStyledText(element);
                if (baseValue != null)
                {
                    return baseValue;
                }
                if (element instanceof IProductType)
                {
                    return new StyledString(((IProductType)element).getName());
                }
                if (element instanceof IProduct)
                {
                    IProduct product = (IProduct)element;
                    // The product label is the version's display string (its detail level follows
                    // the inherited showDetails flag), then two spaces and the location in
                    // brackets in decoration style; for example, a version displayed as V at
                    // location L renders as "V  [L]".
                    StyledString ss = new StyledString(product.getVersion().toDisplayString(showDetails));
                    ss.append(MessageFormat.format("  [{0}]", product.getLocation().toString()), StyledString.DECORATIONS_STYLER); //$NON-NLS-1$
                    return ss;
                }
                return super.getStyledText(element);
            }

            @Override
            public Image getImage(Object element)
            {
                Image baseValue = super.getImage(element);
                if (baseValue != null)
                {
                    return baseValue;
                }
                if (element instanceof IProductType)
                {
                    return CommonProjectUIImages.getImage(CommonProjectUIImages.IMG__PRODUCT_TYPE);
                }
                if (element instanceof IProduct)
                {
                    IProduct product = (IProduct)element;
                    // An error takes precedence over a warning, in the same order the tooltip uses
                    // below, so a product with both shows the error overlay.
                    if (product.getError() != null)
                    {
                        return CommonProjectUIImages.getImageWithOverlay(CommonProjectUIImages.IMG__TOOL, CommonProjectUIImages.OVR__ERROR);
                    }
                    if (product.getWarning() != null)
                    {
                        return CommonProjectUIImages.getImageWithOverlay(CommonProjectUIImages.IMG__TOOL, CommonProjectUIImages.OVR__WARNING);
                    }
                    return CommonProjectUIImages.getImage(CommonProjectUIImages.IMG__TOOL);
                }
                return super.getImage(element);
            }

            @Override
            public String getTooltipText(Object element)
            {
                // Only products get a tooltip: the error if there is one, otherwise the warning;
                // product types and products without problems return null.
                if (element instanceof IProduct)
                {
                    IProduct product = (IProduct)element;
                    String error = product.getError();
                    if (error != null)
                    {
                        return error;
                    }
                    String warning = product.getWarning();
                    if (warning != null)
                    {
                        return warning;
                    }
                }
                return null;
            }
        };
    }

    /**
     * These three overrides supply the product-specific text for labels and the discovery-path
     * dialog that the inherited page displays.
     */
    @Override
    protected String getLabel_discoveryPath()
    {
        return CommonProjectUIMessages.productsPreferencePage_discoveryPath_label;
    }

    @Override
    protected String getLabel_discoveredTools()
    {
        return CommonProjectUIMessages.productsPreferencePage_installedProducts_label;
    }

    @Override
    protected String getLabel_editDiscoveryPathDialog_message()
    {
        return CommonProjectUIMessages.productsPreferencePage_editDiscoveryPathDialog_msg;
    }

    /**
     * Adds, in order, a spacer, Install, Uninstall, another spacer and Details; Uninstall and
     * Details start disabled and are enabled only by the tree selection listener registered at the
     * end.
     */
    @Override
    protected void createExtraButtons(Composite buttonArea)
    {
        {   // Filler
            CommonUIUtil.createSpace(buttonArea);
        }
        {   // Install... button
            final Button btnInstall = new Button(buttonArea, SWT.PUSH);
            btnInstall.setText("&Install...");
            GridData gdInstall = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
            gdInstall.widthHint = CommonUIUtil.computeWidthHint(btnInstall);
            btnInstall.setLayoutData(gdInstall);
            btnInstall.addSelectionListener(new SelectionAdapter()
            {
                @Override
                public void widgetSelected(SelectionEvent e)
                {
                    DirectoryDialog dialog = new DirectoryDialog(PlatformUI.getWorkbench().getDisplay().getActiveShell(), SWT.APPLICATION_MODAL);
                    dialog.setText(CommonProjectUIMessages.productsPreferencePage_dlg_installProduct_title);
                    dialog.setMessage(CommonProjectUIMessages.productsPreferencePage_dlg_installProduct_msg);
                    // Opens the directory browser at the inherited default filter directory.
                    dialog.setFilterPath(getDefaultFilterDir().toString());

                    final String dirString = dialog.open();
                    // A null result means the user cancelled the directory dialog, so nothing is
                    // installed.
                    if (dirString == null)
                    {
                        return;
                    }
                    try
                    {
                        // The one-element array lets the anonymous runnable, which can only
                        // capture final locals, hand the manager's restart flag back to this
                        // handler.
                        final boolean[] restartNeeded = new boolean[1];
                        // With run(true, false, ...) the work is forked off the UI thread and
                        // cannot be cancelled; the call blocks until install returns, so
                        // restartNeeded[0] is set before it is read below.
                        new ProgressMonitorDialog(getShell()).run(true, false, new IRunnableWithProgress()
                        {
                            public void run(IProgressMonitor monitor) throws InvocationTargetException
                            {
                                try
                                {
                                    restartNeeded[0] = getDiscoveryManager().install(Path.fromOSString(dirString), monitor);
                                }
                                catch (CoreException cx)
                                {
                                    // The CoreException is wrapped because
                                    // IRunnableWithProgress.run may only throw
                                    // InvocationTargetException or InterruptedException; the catch
                                    // below unwraps it.
                                    throw new InvocationTargetException(cx);
                                }
                            }
                        });
                        if (restartNeeded[0])
                        {
                            // The restart request is scheduled as a UI job instead of being called
                            // directly, so it runs on the UI thread only after this handler has
                            // returned.
                            new WorkbenchJob("") //$NON-NLS-1$
                            {
                                @Override
                                public IStatus runInUIThread(IProgressMonitor monitor)
                                {
                                    CommonUIUtil.requestRestart(getShell(), true);
                                    return Status.OK_STATUS;
                                }
                            }.schedule();
                        }
                    }
                    catch (InvocationTargetException x)
                    {
                        // Core failures show their own status in an error dialog; any other
                        // wrapped exception is only logged.
                        if (x.getCause() instanceof CoreException)
                        {
                            ErrorDialog.openError(getShell(), CommonUIMessages.messageBox_summaryTitle, CommonUIMessages.messageBox_summaryMessage, ((CoreException)x.getCause()).getStatus());
                        }
                        else
                        {
                            CommonProjectUIPlugin.log(x);
                        }
                    }
                    catch (InterruptedException x)
                    {
                        // The run cannot be cancelled, so an InterruptedException is only logged
                        // and no restart is requested.
                        CommonProjectUIPlugin.log(x);
                    }
                }
            });
        }
        final Button btnUninstall;
        {   // Uninstall button
            btnUninstall = new Button(buttonArea, SWT.PUSH);
            btnUninstall.setText("&Uninstall");
            btnUninstall.setEnabled(false);
            GridData gdUninstall = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
            gdUninstall.widthHint = CommonUIUtil.computeWidthHint(btnUninstall);
            btnUninstall.setLayoutData(gdUninstall);
            btnUninstall.addSelectionListener(new SelectionAdapter()
            {
                @Override
                public void widgetSelected(SelectionEvent e)
                {
                    // Uses the same product-name fallback as the checkbox, and inserts it into the
                    // confirmation message.
                    String productName = "Eclipse";
                    if (Platform.getProduct() != null)
                    {
                        productName = Platform.getProduct().getName();
                    }
                    boolean doUninstall = MessageDialog.openConfirm(
                            getShell(),
                            CommonProjectUIMessages.productsPreferencePage_dlg_uninstallProduct_title,
                            NLS.bind(CommonProjectUIMessages.productsPreferencePage_dlg_uninstallProduct_msg, productName));
                    // If the user declines the confirmation, the handler stops before it collects
                    // or uninstalls anything.
                    if (!doUninstall)
                    {
                        return;
                    }

                    try
                    {
                        // Only IProduct elements are collected, and the Set removes duplicates;
                        // product type nodes are skipped, although the selection listener already
                        // keeps this button disabled unless every selected element is an
                        // installable product.
                        final Set<IProduct> productsToUninstall = new HashSet<IProduct>();
                        for (Object element : ((IStructuredSelection)treeTools.getSelection()).toArray())
                        {
                            if (element instanceof IProduct)
                            {
                                productsToUninstall.add((IProduct)element);
                            }
                        }

                        final boolean[] restartNeeded = new boolean[1];
                        // Follows the same pattern as Install: a blocking, non-cancellable worker,
                        // the restart flag returned through the array, and any CoreException
                        // wrapped so it can be unwrapped below.
                        new ProgressMonitorDialog(getShell()).run(true, false, new IRunnableWithProgress()
                        {
                            public void run(IProgressMonitor monitor) throws InvocationTargetException
                            {
                                try
                                {
                                    restartNeeded[0] = getDiscoveryManager().uninstall(productsToUninstall, monitor);
                                }
                                catch (CoreException cx)
                                {
                                    throw new InvocationTargetException(cx);
                                }
                            }
                        });
                        // Asks for a restart only when the manager's uninstall reported that one
                        // is needed, using the same deferred UI job as Install.
                        if (restartNeeded[0])
                        {
                            new WorkbenchJob("") //$NON-NLS-1$
                            {
                                @Override
                                public IStatus runInUIThread(IProgressMonitor monitor)
                                {
                                    CommonUIUtil.requestRestart(getShell(), true);
                                    return Status.OK_STATUS;
                                }
                            }.schedule();
                        }
                    }
                    catch (InvocationTargetException x)
                    {
                        // Uses the same error handling as Install: core statuses go to an error
                        // dialog and other causes to the log.
                        if (x.getCause() instanceof CoreException)
                        {
                            ErrorDialog.openError(getShell(), CommonUIMessages.messageBox_summaryTitle, CommonUIMessages.messageBox_summaryMessage, ((CoreException)x.getCause()).getStatus());
                        }
                        else
                        {
                            CommonProjectUIPlugin.log(x);
                        }
                    }
                    catch (InterruptedException x)
                    {
                        CommonProjectUIPlugin.log(x);
                    }
                }
            });
        }
        {   // Filler
            CommonUIUtil.createSpace(buttonArea);
        }
        {   // Details button
            final Button btnDetails = new Button(buttonArea, SWT.PUSH);
            btnDetails.setText(CommonUIMessages.btnDetails_label);
            btnDetails.setEnabled(false);
            GridData gdDetails = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
            gdDetails.widthHint = CommonUIUtil.computeWidthHint(btnDetails);
            btnDetails.setLayoutData(gdDetails);
            btnDetails.addSelectionListener(new SelectionAdapter()
            {
                @Override
                public void widgetSelected(SelectionEvent e)
                {
                    // Acts only on a selection of exactly one product; otherwise the click does
                    // nothing, which matches the enablement rule set in the listener below.
                    Object[] selectedElements = ((IStructuredSelection)treeTools.getSelection()).toArray();
                    if (selectedElements.length == 1 && selectedElements[0] instanceof IProduct)
                    {
                        new ProductDetailsDialog(getShell(), (IProduct)selectedElements[0]).open();
                    }
                }
            });

            // The listener is registered only after both buttons exist, because it enables or
            // disables btnUninstall and btnDetails.
            treeTools.addSelectionChangedListener(new ISelectionChangedListener()
            {
                public void selectionChanged(SelectionChangedEvent event)
                {
                    Object[] selectedElements = ((IStructuredSelection)treeTools.getSelection()).toArray();
                    // Counts the selected products and, of those, the ones that require
                    // installation. For example, one type node plus two installable products gives
                    // a length of 3, 2 products and 2 installable ones, so both buttons are
                    // disabled.
                    int numberOfProducts = 0;
                    int numberOfInstallableProducts = 0;
                    for (Object element : selectedElements)
                    {
                        if (element instanceof IProduct)
                        {
                            numberOfProducts++;
                            if (((IProduct)element).requiresInstallation())
                            {
                                numberOfInstallableProducts++;
                            }
                        }
                    }

                    // Enabled only when something is selected and every selected element is a
                    // product that requires installation; one product type node or non-installable
                    // product in the selection disables Uninstall.
                    btnUninstall.setEnabled(numberOfInstallableProducts > 0 && numberOfInstallableProducts == selectedElements.length);
                    // Details is enabled only when the selection is exactly one product: a single
                    // type node gives 0 products and two products give 2, and both cases disable
                    // it.
                    btnDetails.setEnabled(numberOfProducts == selectedElements.length && numberOfProducts == 1);
                }
            });
        }
    }
}
