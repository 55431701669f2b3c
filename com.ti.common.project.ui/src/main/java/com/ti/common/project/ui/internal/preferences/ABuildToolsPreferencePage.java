/*
 * Builds a preference page with two parts: a checkbox table of discovery path entries and a tree
 * of the tools found on that path, both read from the ADiscoveryManager that a subclass supplies.
 * The Add, Edit, Remove and Refresh buttons, the check boxes and Restore Defaults each run one
 * manager operation on a forked thread inside a ProgressMonitorDialog. When the manager reports a
 * change, the listener registered in init and removed in dispose rebuilds both widgets through
 * initializeContents. Path changes set isActiveDiscoveryPathDirty, and performOk then runs a
 * committing rediscovery and, if the manager says a restart is needed, schedules a restart
 * request. Subclasses supply the manager and the tree content provider, and may replace the
 * labels, the label provider, the default browse directory and the extra buttons.
 */
package com.ti.common.project.ui.internal.preferences;

import com.ti.common.project.core.internal.tools.ADiscoveryManager;
import com.ti.common.project.core.tools.AToolDescriptor;
import com.ti.common.project.ui.internal.CommonProjectUIImages;
import com.ti.common.project.ui.internal.CommonProjectUIMessages;
import com.ti.common.project.ui.internal.CommonProjectUIPlugin;
import com.ti.common.ui.internal.CommonUIMessages;
import com.ti.common.ui.util.CommonUIUtil;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.JFacePreferences;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.WorkbenchJob;
import org.eclipse.ui.themes.ITheme;

/**
 * Platform preferences page base for build tools.
 */
public abstract class ABuildToolsPreferencePage
    extends PreferencePage
    implements IWorkbenchPreferencePage
{
    /**
     * Key under which the last directory chosen in an Add or Edit dialog is kept in this page's
     * dialog-settings section, so the next browse starts there.
     */
    private final static String BROWSE_FILTER_KEY = "ToolsPreferencePage.BROWSE_FILTER";
    /**
     * Used only as the name of the restart WorkbenchJob scheduled in performOk.
     */
    private final static String EMPTY_STRING = "";

    /**
     * Workbench shared images, used here only for the folder icon on DIRECTORY path entries; they
     * are fetched once when the class initializes, so the workbench must be running by then.
     */
    private final static ISharedImages SHARED_IMAGES =
        PlatformUI.getWorkbench().getSharedImages();

    /**
     * Set whenever the discovery path or its active set changes, or when a refresh recommends a
     * restart; performOk runs a committing rediscovery only while it is true and clears it
     * afterwards. Subclasses can read and set it too.
     */
    protected boolean isActiveDiscoveryPathDirty;

    /**
     * Table of discovery path entries; each TableItem's data is an ADiscoveryManager.PathEntry,
     * and its check box means the entry is active.
     */
    protected CheckboxTableViewer tblPath;
    protected TreeViewer treeTools;
    /**
     * Both buttons are enabled by updateEnablement from the table selection; Edit starts disabled
     * and stays so until a single removable entry is selected.
     */
    protected Button btnRemove;
    protected Button btnEdit;

    /**
     * Created lazily by its getter from the subclass factory and then reused for the life of the
     * page.
     */
    private ATreeContentProvider toolsTreeContentProvider;
    /**
     * One instance serves both the tree's styled labels and TreeTooltipProvider, so overriding
     * createToolsTreeLabelProvider changes both.
     */
    private ATreeLabelProvider toolsTreeLabelProvider;

    /**
     * Section of the plugin's dialog settings named after the concrete page class, so each
     * subclass keeps its own browse directory; it is set in init, which must run before the Add or
     * Edit buttons are used.
     */
    private IDialogSettings dialogSettings;

    /**
     * False until the first initializeContents call attaches the table's double-click listener.
     */
    private boolean isTableMouseListenerAdded;

    /**
     * Discovery work on this page runs forked off the UI thread (ProgressMonitorDialog.run with
     * fork true), so change notifications may arrive off it. asyncExec moves the rebuild onto the
     * display thread, because only that thread may touch the table and tree. A rebuild that runs
     * after the dialog has closed and disposed them is skipped.
     */
    private ADiscoveryManager.IDiscoveryListener toolDiscoveryListener =
        new ADiscoveryManager.IDiscoveryListener()
        {
            // Called by the manager whenever its items change; it only queues the rebuild and
            // returns at once.
            public void itemsChanged()
            {
                Display.getDefault().asyncExec(new Runnable()
                {
                    public void run()
                    {
                        if (!tblPath.getTable().isDisposed())
                        {
                            refreshContents();
                        }
                    }
                });
            }
        };

    /**
     * Base content provider for flat tool lists: it reports no children and no parent, so the tree
     * shows only the top-level elements a subclass returns from getElements, which
     * ITreeContentProvider requires it to implement.
     */
    protected abstract class ATreeContentProvider implements ITreeContentProvider
    {
        @Override
        public boolean hasChildren(Object element)
        {
            return false;
        }

        @Override
        public Object[] getChildren(Object element)
        {
            return null;
        }

        @Override
        public Object getParent(Object element)
        {
            return null;
        }

        @Override
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
        {
        }

        @Override
        public void dispose()
        {
        }
    }

    /**
     * Labels AToolDescriptor elements for the tool tree and supplies their tooltips; any other
     * element gets null text, null image and null tooltip.
     */
    protected class ATreeLabelProvider extends CommonUIUtil.StyledLabelProvider.AStyledLabelProviderDelegate
    {
        /**
         * Passed to the version's toDisplayString for both the label text and the limited-support
         * tooltip; the default factory creates the provider with false.
         */
        protected boolean showDetails;

        protected ATreeLabelProvider(boolean showDetails)
        {
            this.showDetails = showDetails;
        }

        @Override
        public StyledString getStyledText(Object element)
        {
            if (element instanceof AToolDescriptor)
            {
                AToolDescriptor tool = (AToolDescriptor)element;
                // The label is the version followed by the location in decoration style. Example:
                // a tool whose version displays as 5.2.1 at /opt/tools/cc shows as "5.2.1
                // [/opt/tools/cc]", with two spaces from the format string.
                StyledString ss = new StyledString(tool.getVersion().toDisplayString(showDetails));
                ss.append(MessageFormat.format("  [{0}]", tool.getLocation().toString()),
                    StyledString.DECORATIONS_STYLER);
                return ss;
            }
            else
            {
                return null;
            }
        }

        @Override
        public Image getImage(Object element)
        {
            if (element instanceof AToolDescriptor)
            {
                AToolDescriptor tool = (AToolDescriptor)element;
                // The error overlay wins over the warning: an unsupported tool, or one with an
                // error message, gets the error icon even if it also has a warning. Otherwise
                // limited support or a warning gives the warning icon, and only a fully supported
                // tool with neither message gets the plain icon.
                if (!tool.isSupported() || tool.getError() != null)
                {
                    return CommonProjectUIImages.getImageWithOverlay(CommonProjectUIImages.IMG__TOOL,
                        CommonProjectUIImages.OVR__ERROR);
                }
                else if (!tool.isFullySupported() || tool.getWarning() != null)
                {
                    return CommonProjectUIImages.getImageWithOverlay(CommonProjectUIImages.IMG__TOOL,
                        CommonProjectUIImages.OVR__WARNING);
                }
                return CommonProjectUIImages.getImage(CommonProjectUIImages.IMG__TOOL);
            }
            else
            {
                return null;
            }
        }

        @Override
        public String getTooltipText(Object element)
        {
            if (element instanceof AToolDescriptor)
        	{
                AToolDescriptor tool = (AToolDescriptor)element;
                // The tooltip starts from the support level. An unsupported tool shows the fixed
                // no-support message, and a limited one shows the warning naming its definition's
                // version. In those two cases the tool's own error or warning text is not shown.
                if (!tool.isSupported())
                {
                    return CommonProjectUIMessages.toolsPreferencePage_error_noToolSupport;
                }
                else if (!tool.isFullySupported())
                {
                    return NLS.bind(
                        CommonProjectUIMessages.toolsPreferencePage_warning_limitedToolSupport,
                        tool.getDefinition().getVersion().toDisplayString(showDetails));
                }
                else
                {
                    // For a fully supported tool the error text takes precedence over the warning;
                    // with neither, the method falls through to null and the tree's tooltip is
                    // cleared.
                    String error = tool.getError();
                    if (error != null)
                    {
                        return error;
                    }
                    String warning= tool.getWarning();
                    if (warning != null)
                    {
                        return warning;
                    }
                }
        	}
            return null;
        }
    }

    // display tree tooltip
    private class TreeTooltipProvider implements MouseMoveListener
    {
        /**
         * Item under the pointer at the last event. Moves within the same item, or across empty
         * space, return early, so the tooltip text is not reset on every pixel of movement.
         */
        private TreeItem previousItem;

        @Override
        public void mouseMove(MouseEvent e)
        {
            Tree tree = (Tree)e.widget;
            // getItem returns null when the point is over no item, which clears the tooltip below.
            TreeItem item = tree.getItem(new Point(e.x, e.y));
            if (item == previousItem)
            {
                return;
            }
            previousItem = item;
            if (item == null)
            {
                // Clearing on empty space keeps the last item's text from showing over blank rows.
                tree.setToolTipText(null);
            }
            else
            {
                // The text comes from the same label-provider instance the tree uses, so a
                // subclass provider's tooltips apply here too.
                tree.setToolTipText(getToolsTreeLabelProvider().getTooltipText(item.getData()));
            }
        }
    }

    /*
     * (non-Javadoc)
     * Method declared on IWorkbenchPreferencePage
     */
    @Override
    public void init(IWorkbench workbench)
    {
        // Finds or creates the settings section for this concrete class, then registers the
        // discovery listener that dispose removes.
        IDialogSettings workbenchSettings =
            CommonProjectUIPlugin.getDefault().getDialogSettings();
        dialogSettings = workbenchSettings.getSection(getClass().getName());
        if (dialogSettings == null)
        {
            dialogSettings= workbenchSettings.addNewSection(getClass().getName());
        }

        getDiscoveryManager().addListener(toolDiscoveryListener);
    }

    /*
     * (non-Javadoc)
     * Removes the discovery listener.
     */
    @Override
    public void dispose()
    {
        try
        {
            // The finally block makes super.dispose run even if removing the listener throws.
            getDiscoveryManager().removeListener(toolDiscoveryListener);
        }
        finally
        {
            super.dispose();
        }
    }

    /*
     * (non-Javadoc)
     * Method declared on PreferencePage
     */
    @Override
    protected Control createContents(Composite parent)
    {
        // Lays the page out as a two-column grid: the path table with Add, Edit and Remove to its
        // right, a spacer, then the tool tree with Refresh and any subclass buttons to its right.
        // initializeContents fills both widgets last, after every button exists, because
        // updateEnablement uses btnRemove and btnEdit.
        Composite content = new Composite(parent, SWT.NONE);
        content.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        GridLayout glContent = new GridLayout(2, false);
        glContent.marginWidth = 0;
        glContent.marginHeight = 0;
        content.setLayout(glContent);

        // create path table label
        Label lbl = new Label(content, SWT.NONE);
        lbl.setText(getLabel_discoveryPath());
        GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
        // The heading spans both columns, so the table and its button column start on the next
        // row.
        gd.horizontalSpan = 2;
        lbl.setLayoutData(gd);

        // create path table
        final Table table = new Table(content, SWT.CHECK | SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);
        // The 80 pixel height hint sets the table's preferred size, while FILL lets it grow with
        // the page.
        GridData gd1 = new GridData(SWT.FILL, SWT.FILL, true, true);
        gd1.heightHint = 80;
        table.setLayoutData(gd1);
        TableColumn column = new TableColumn(table, SWT.NONE);
        // A single fixed-width column of 500 pixels holds the path text.
        column.setWidth(500);
        tblPath = new CheckboxTableViewer(table);
        tblPath.addCheckStateListener(new ICheckStateListener()
        {
            @Override
            public void checkStateChanged(CheckStateChangedEvent e)
            {
                // On any check change the whole table is read again and every unchecked entry goes
                // into a new inactive set, so the manager always receives the full set rather than
                // the one toggled row. Example: with entries A, B and C and only B unchecked, the
                // set is {B}.
                Set<ADiscoveryManager.PathEntry> inactivePathEntries = new HashSet<ADiscoveryManager.PathEntry>();
                for (TableItem item : table.getItems())
                {
                    if (!item.getChecked())
                    {
                        inactivePathEntries.add((ADiscoveryManager.PathEntry)item.getData());
                    }
                }

                getDiscoveryManager().setInactiveDiscoveryPathEntries(inactivePathEntries);
                // Set before the refresh, so performOk commits the change even if the refresh
                // below fails.
                isActiveDiscoveryPathDirty = true;

                try
                {
                    // run(true, false, ...) forks the work off the UI thread and disallows cancel;
                    // the dialog blocks this handler until the work ends, so the restart check
                    // below sees its outcome.
                    new ProgressMonitorDialog(getShell()).run(true, false, new IRunnableWithProgress()
                    {
                        public void run(IProgressMonitor monitor)
                        {
                            getDiscoveryManager().refresh(monitor);
                        }
                    });
                }
                catch (Exception x)
                {
                    CommonProjectUIPlugin.log(x);
                }

                // The manager decides whether a restart is recommended; the notice is
                // informational and changes nothing on the page.
                if (getDiscoveryManager().isRestartRecommended())
                {
                    MessageDialog.openInformation(getShell(), CommonProjectUIMessages.toolsPreferencePage_restartRecommendedDialog_title,
                        CommonProjectUIMessages.toolsPreferencePage_restartRecommendedDialog_message);
                }
            }
        });

        // Button column to the right of the table; RIGHT/TOP alignment keeps the buttons at the
        // top of the table's row.
        Composite cmp = new Composite(content, SWT.NONE);
        cmp.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false));
        GridLayout gl = new GridLayout();
        gl.marginWidth = 0;
        gl.marginHeight = 0;
        cmp.setLayout(gl);

        // create add button
        Button btnAdd = new Button(cmp, SWT.PUSH);
        btnAdd.setText(CommonUIMessages.btnAdd_label);
        GridData gdAdd = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
        // Every button on this page takes its width hint from the same helper.
        gdAdd.widthHint = CommonUIUtil.computeWidthHint(btnAdd);
        btnAdd.setLayoutData(gdAdd);

        // configure add button
        btnAdd.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                DirectoryDialog dialog = new DirectoryDialog(CommonUIUtil.getActiveShell(), SWT.APPLICATION_MODAL);
                // Browsing starts from the last chosen directory, or else from the first default
                // discovery directory.
                String browseFilter = dialogSettings.get(BROWSE_FILTER_KEY);
                if (browseFilter == null) {
                    browseFilter = getDefaultFilterDir().toString();
                }
                dialog.setText(CommonProjectUIMessages.toolsPreferencePage_addToDiscoveryPathDialog_title);
                dialog.setMessage(getLabel_editDiscoveryPathDialog_message());
                dialog.setFilterPath(browseFilter);
                final String dirString = dialog.open();
                // null means the user cancelled; nothing is stored and the path is left unchanged.
                if (dirString == null) {
                    return;
                }
                // Stored before the add runs, so the next browse starts here even if the add
                // fails.
                dialogSettings.put(BROWSE_FILTER_KEY, dirString);

                try
                {
                    new ProgressMonitorDialog(getShell()).run(true, false, new IRunnableWithProgress()
                    {
                        public void run(IProgressMonitor monitor) throws InvocationTargetException
                        {
                            // The new directory goes in as a one-element ordered set; the flag is
                            // set only if the add returns without throwing.
                            getDiscoveryManager().addToDiscoveryPath(
                                new LinkedHashSet<IPath>(Arrays.asList(new Path(dirString))), monitor);
                            isActiveDiscoveryPathDirty = true;
                        }
                    });
                }
                catch (InvocationTargetException x)
                {
                    // When the failure's cause is a CoreException, its status is shown in an error
                    // dialog; other causes and interruptions are only logged.
                    if (x.getCause() instanceof CoreException)
                    {
                        ErrorDialog.openError(getShell(),
                            CommonUIMessages.messageBox_summaryTitle, CommonUIMessages.messageBox_summaryMessage,
                            ((CoreException)x.getCause()).getStatus());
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

                if (getDiscoveryManager().isRestartRecommended())
                {
                    MessageDialog.openInformation(getShell(), CommonProjectUIMessages.toolsPreferencePage_restartRecommendedDialog_title,
                        CommonProjectUIMessages.toolsPreferencePage_restartRecommendedDialog_message);
                }
            }
        });

        // create edit button
        btnEdit = new Button(cmp, SWT.PUSH);
        btnEdit.setText(CommonUIMessages.btnEdit_label);
        GridData gdEdit = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
        gdEdit.widthHint = CommonUIUtil.computeWidthHint(btnEdit);
        btnEdit.setLayoutData(gdEdit);
        btnEdit.setEnabled(false);

        // configure edit button
        btnEdit.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                // Edit acts on the first selected row; updateEnablement enables the button only
                // for a single removable selection, and the double-click path checks the same
                // rule.
                TableItem[] selectedItems = tblPath.getTable().getSelection();
                if (selectedItems.length == 0) {
                    return;
                }
                final ADiscoveryManager.PathEntry pathEntry = (ADiscoveryManager.PathEntry) selectedItems[0].getData();

                DirectoryDialog dialog = new DirectoryDialog(CommonUIUtil.getActiveShell(), SWT.APPLICATION_MODAL);
                // Browsing starts at the entry's own directory; only when its OS string is empty
                // does it fall back to the saved directory, and then to the default.
                String browseFilter = pathEntry.path.toOSString();
                if (browseFilter == null || browseFilter.isEmpty()) {
                    browseFilter = dialogSettings.get(BROWSE_FILTER_KEY);
                }
                if (browseFilter == null) {
                    browseFilter = getDefaultFilterDir().toString();
                }
                dialog.setText(CommonProjectUIMessages.toolsPreferencePage_editDiscoveryPathDialog_title);
                dialog.setMessage(getLabel_editDiscoveryPathDialog_message());
                dialog.setFilterPath(browseFilter);
                final String dirString = dialog.open();
                if (dirString == null) {
                    return;
                }
                dialogSettings.put(BROWSE_FILTER_KEY, dirString);

                try
                {
                    new ProgressMonitorDialog(getShell()).run(true, false, new IRunnableWithProgress()
                    {
                        public void run(IProgressMonitor monitor) throws InvocationTargetException
                        {
                            // The chosen directory is first added to the path, then the selected
                            // entry is changed to it. Both calls run inside the one progress
                            // dialog, and the flag is set only when both return.
                            getDiscoveryManager().addToDiscoveryPath(
                                new LinkedHashSet<IPath>(Arrays.asList(new Path(dirString))), monitor);
                            getDiscoveryManager().modifyDiscoveryPath(pathEntry, new Path(dirString), monitor);
                            isActiveDiscoveryPathDirty = true;
                        }
                    });
                }
                catch (InvocationTargetException x)
                {
                    if (x.getCause() instanceof CoreException)
                    {
                        ErrorDialog.openError(getShell(),
                            CommonUIMessages.messageBox_summaryTitle, CommonUIMessages.messageBox_summaryMessage,
                            ((CoreException)x.getCause()).getStatus());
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

                if (getDiscoveryManager().isRestartRecommended())
                {
                    MessageDialog.openInformation(getShell(), CommonProjectUIMessages.toolsPreferencePage_restartRecommendedDialog_title,
                        CommonProjectUIMessages.toolsPreferencePage_restartRecommendedDialog_message);
                }
            }
        });

        // create remove button
        btnRemove = new Button(cmp, SWT.PUSH);
        btnRemove.setText(CommonUIMessages.btnRemove_label);
        GridData gdRemove = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
        gdRemove.widthHint = CommonUIUtil.computeWidthHint(btnRemove);
        btnRemove.setLayoutData(gdRemove);

        // configure remove button
        btnRemove.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                // Ordered set of all selected entries; Remove is enabled only when each of them is
                // removable, so non-removable entries do not reach the manager from this button.
                final Set<ADiscoveryManager.PathEntry> pathEntries = new LinkedHashSet<ADiscoveryManager.PathEntry>();
                for (TableItem item : tblPath.getTable().getSelection())
                {
                    pathEntries.add((ADiscoveryManager.PathEntry)item.getData());
                }

                try
                {
                    new ProgressMonitorDialog(getShell()).run(true, false, new IRunnableWithProgress()
                    {
                        public void run(IProgressMonitor monitor)
                        {
                            getDiscoveryManager().removeFromDiscoveryPath(pathEntries, monitor);
                            isActiveDiscoveryPathDirty = true;
                        }
                    });
                }
                catch (Exception x)
                {
                    // Any failure here, including a wrapped CoreException, is only logged.
                    CommonProjectUIPlugin.log(x);
                }
            }
        });

        // configure table
        tblPath.getTable().addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                updateEnablement();
            }
        });

        // Spacer row between the path section and the tools section.
        CommonUIUtil.createSpace(content);
        Label lbl1 = new Label (content, SWT.NONE);
        lbl1.setText(getLabel_discoveredTools());
        lbl1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

        // create tools tree
        treeTools = new TreeViewer(content, SWT.BORDER | SWT.MULTI);
        GridData gd2 = new GridData(SWT.FILL, SWT.FILL, true, true);
        gd2.heightHint = 280;
        gd2.widthHint = 500;
        treeTools.getTree().setLayoutData(gd2);
        // Tooltips are set on the whole tree from the pointer position rather than per item, so
        // TreeTooltipProvider tracks which item is under the mouse.
        treeTools.getTree().addMouseMoveListener(new TreeTooltipProvider());
        treeTools.setContentProvider(getToolsTreeContentProvider());
        // The page's label-provider delegate is wrapped in the shared StyledLabelProvider; the
        // same delegate instance later serves the tooltips.
        treeTools.setLabelProvider(new CommonUIUtil.StyledLabelProvider(getToolsTreeLabelProvider()));

        Composite cmp1 = new Composite(content, SWT.NONE);
        cmp1.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false));
        GridLayout gl1 = new GridLayout();
        gl1.marginWidth = 0;
        gl1.marginHeight = 0;
        cmp1.setLayout(gl1);

        // create refresh button
        Button btnRefresh = new Button(cmp1, SWT.PUSH);
        btnRefresh.setText(CommonUIMessages.btnRefresh_label);
        GridData gdRefresh = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
        gdRefresh.widthHint = CommonUIUtil.computeWidthHint(btnRefresh);
        btnRefresh.setLayoutData(gdRefresh);

        // configure refresh button
        btnRefresh.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                try
                {
                    new ProgressMonitorDialog(getShell()).run(true, false, new IRunnableWithProgress()
                    {
                        public void run(IProgressMonitor monitor)
                        {
                            // Refresh passes false to rediscover, whereas performOk passes true,
                            // and it does not mark the page dirty unless a restart is recommended
                            // afterwards.
                            getDiscoveryManager().rediscover(monitor, false);
                        }
                    });
                }
                catch (Exception x)
                {
                    CommonProjectUIPlugin.log(x);
                }

                if (getDiscoveryManager().isRestartRecommended())
                {
                    // OK installs what the message names, as after a change of the path.
                    isActiveDiscoveryPathDirty = true;
                    MessageDialog.openInformation(getShell(), CommonProjectUIMessages.toolsPreferencePage_restartRecommendedDialog_title,
                        CommonProjectUIMessages.toolsPreferencePage_restartRecommendedDialog_message);
                }
            }
        });

        // Subclass buttons go below Refresh in the same column.
        createExtraButtons(cmp1);

        // Filled last, once both widgets and all buttons exist.
        initializeContents();
        return content;
    }

    /**
     * Returns the label to use for the "Discovery Path" group.
     *
     * @return the label string
     */
    protected String getLabel_discoveryPath()
    {
        return CommonProjectUIMessages.toolsPreferencePage_discoveryPath_label;
    }

    /**
     * Returns the label to use for the "Discovered Tools" group.
     *
     * @return the label string
     */
    protected String getLabel_discoveredTools()
    {
        return CommonProjectUIMessages.toolsPreferencePage_discoveredTools_label;
    }

    /**
     * Returns the "message" text to use in the DirectoryDialog
     * that is used when editing a discovery path entry.
     *
     * @return the "message" text
     */
    protected String getLabel_editDiscoveryPathDialog_message()
    {
        // Used as the message of both the Add and the Edit directory dialogs.
        return CommonProjectUIMessages.toolsPreferencePage_editDiscoveryPathDialog_message;
    }

    /**
     * Subclasses can override this method to add additional buttons
     * to the 'Discovered Tools' section.  The extra buttons should be
     * added to the <code>buttonArea</code> composite using a normal SWT
     * Button.
     *
     * @param buttonArea the Composite to which the buttons are to be attached
     */
    protected void createExtraButtons(Composite buttonArea)
    {
    }


    /**
     * Initializes the contents of the page based on the DiscoveryManager settings.
     */
    private void initializeContents()
    {
        // Rebuilds the table from scratch: each entry of the manager's discovery path becomes one
        // row, checked unless it is in the inactive set. Example: path A, B, C with inactive set
        // {C} gives rows A and B checked and C unchecked.
        tblPath.getTable().removeAll();
        Set<ADiscoveryManager.PathEntry> inactivePathEntries = getDiscoveryManager().getInactiveDiscoveryPathEntries();
        for (ADiscoveryManager.PathEntry pathEntry : getDiscoveryManager().getDiscoveryPath())
        {
            boolean isActive = !inactivePathEntries.contains(pathEntry);
            initializeTableItem(new TableItem(tblPath.getTable(), SWT.NONE), pathEntry, isActive);
        }
        // Scrolls back to the top-left after the rebuild.
        tblPath.getTable().getHorizontalBar().setSelection(0);
        tblPath.getTable().getVerticalBar().setSelection(0);

        // contents are reinitialized on every refresh, so the listener is added only once
        if (!isTableMouseListenerAdded)
        {
            isTableMouseListenerAdded = true;
            tblPath.getTable().addMouseListener(new MouseListener()
            {
                public void mouseDoubleClick(MouseEvent e)
                {
                    // A double-click opens the Edit dialog only for a single removable entry, the
                    // same rule updateEnablement uses for the Edit button, by firing the button's
                    // selection listeners directly.
                    if (tblPath.getTable().getSelectionCount() == 1 &&
                            ((ADiscoveryManager.PathEntry) tblPath.getTable().getSelection()[0].getData()).isRemovable())
                    {
                        btnEdit.notifyListeners(SWT.Selection, new Event());
                    }
                }
                public void mouseDown(MouseEvent e) {}
                public void mouseUp(MouseEvent e) {}
            });
        }

        // The page itself is the tree input, and the subclass content provider decides the
        // elements from it. Setting the input replaces the old tree contents, and expandAll then
        // opens any child rows a subclass provider supplies.
        treeTools.setInput(this);
        treeTools.expandAll();
        // After removeAll the table has no selection, so this turns Remove and Edit off.
        updateEnablement();
    }


    /**
     * Forces the contents to be reloaded from the DiscoveryManager.
     */
    private void refreshContents()
    {
        // Called from the discovery listener on the display thread, after the listener has checked
        // that the table is not disposed.
        initializeContents();
    }


    /**
     * Initializes a TableItem.
     *
     * @param item the TableItem
     * @param pathEntry the ADiscoveryManager.PathEntry for which to initialize the TableItem
     * @param isActive whether the entry is checked
     */
    private void initializeTableItem(TableItem item, ADiscoveryManager.PathEntry pathEntry, boolean isActive)
    {
        // The entry object is kept as item data; every handler on this page reads it back by
        // casting getData.
        item.setText(pathEntry.path.toString());
        item.setData(pathEntry);
        item.setChecked(isActive);
        // Non-removable entries are drawn in the current theme's information colours, which sets
        // them apart from removable ones.
        if (!pathEntry.isRemovable())
        {
            ITheme  theme = PlatformUI.getWorkbench().getThemeManager().getCurrentTheme();
            ColorRegistry colorRegistry = theme.getColorRegistry();
            Color bgColor = colorRegistry.get(JFacePreferences.INFORMATION_BACKGROUND_COLOR);
            item.setBackground(bgColor);
            Color fgColor = colorRegistry.get(JFacePreferences.INFORMATION_FOREGROUND_COLOR);
            item.setForeground(fgColor);
        }
        // DEFAULT entries get the application icon and DIRECTORY entries the folder icon; any
        // other type gets no image.
        if (pathEntry.type == ADiscoveryManager.PathEntryType.DEFAULT)
        {
            item.setImage(CommonProjectUIImages.getImage(CommonProjectUIImages.IMG__APP));
        }
        else if (pathEntry.type == ADiscoveryManager.PathEntryType.DIRECTORY)
        {
            item.setImage(SHARED_IMAGES.getImage(ISharedImages.IMG_OBJ_FOLDER));
        }
    }

    /**
     * Returns the ATreeContentProvider instance to use for the discovered tool tree.
     *
     * @return an ATreeContentProvider instance
     */
    private ATreeContentProvider getToolsTreeContentProvider()
    {
        // Created on first use and cached, so the tree always works with one provider instance.
        if (toolsTreeContentProvider == null)
        {
            toolsTreeContentProvider = createToolsTreeContentProvider();
        }
        return toolsTreeContentProvider;
    }

    /**
     * Returns the ATreeLabelProvider instance to use for the discovered tool tree.
     *
     * @return an ATreeLabelProvider instance
     */
    private ATreeLabelProvider getToolsTreeLabelProvider()
    {
        if (toolsTreeLabelProvider == null)
        {
            toolsTreeLabelProvider = createToolsTreeLabelProvider();
        }
        return toolsTreeLabelProvider;
    }

    /**
     * Returns the ADiscoveryManager implementation to use for tool discovery.
     *
     * @return an ADiscoveryManager instance
     */
    protected abstract ADiscoveryManager getDiscoveryManager();

    /**
     * Creates the ATreeContentProvider instance to use for the discovered tool tree.
     *
     * @return an ATreeContentProvider instance
     */
    protected abstract ATreeContentProvider createToolsTreeContentProvider();

    /**
     * Creates the ATreeLabelProvider instance to use for the discovered tool tree.
     *
     * @return an ATreeLabelProvider instance
     */
    protected ATreeLabelProvider createToolsTreeLabelProvider()
    {
        // The default provider shows versions without details; a subclass can override this to
        // pass true or to return its own provider subclass.
        return new ATreeLabelProvider(false);
    }


    /**
     * Returns the default filter directory to use when configuring a discovery path entry.
     *
     * @return the default directory
     */
    protected IPath getDefaultFilterDir()
    {
        // Copies the manager's default path into a list and returns its first element in the set's
        // iteration order. The default path must hold at least one entry, or get(0) throws
        // IndexOutOfBoundsException.
        List<IPath> defaultDiscoveryPath =
            new ArrayList<IPath>(getDiscoveryManager().getDefaultDiscoveryPath());
        return defaultDiscoveryPath.get(0);
    }


    /**
     * Updates the enablement of the "Remove" and "Edit" buttons.
     */
    private void updateEnablement()
    {
        // Remove is enabled only if at least one row is selected and every selected entry is
        // removable; Edit also needs exactly one selected row. Example: selecting one removable
        // and one non-removable entry disables both buttons.
        boolean enableRemove = tblPath.getTable().getSelectionCount() != 0;
        if (enableRemove)
        {
            for (TableItem item : tblPath.getTable().getSelection())
            {
                if (!((ADiscoveryManager.PathEntry)item.getData()).isRemovable())
                {
                    enableRemove = false;
                    break;
                }
            }
        }
        btnRemove.setEnabled(enableRemove);
        btnEdit.setEnabled(enableRemove && tblPath.getTable().getSelectionCount() == 1);
    }


    /*
     * (non-Javadoc)
     * Method declared on PreferencePage
     */
    @Override
    public boolean performOk()
    {
        // Only a dirty page runs the committing rediscovery. If it fails, the failure is logged
        // and the flag stays set, because it is cleared only after rediscover returns.
        if (isActiveDiscoveryPathDirty)
        {
            try
            {
                new ProgressMonitorDialog(getShell()).run(true, false, new IRunnableWithProgress()
                {
                    public void run(IProgressMonitor monitor)
                    {
                        getDiscoveryManager().rediscover(monitor, true);
                        isActiveDiscoveryPathDirty = false;
                    }
                });
            }
            catch (Exception x)
            {
                CommonProjectUIPlugin.log(x);
            }
        }

        // isRestartNeeded is asked even when nothing was dirty, so a need left by earlier changes
        // still triggers the restart request.
        if (getDiscoveryManager().isRestartNeeded())
        {
            // The restart prompt is deferred to a UI job, so performOk can return and the
            // preference dialog can close first; the page's shell is gone by then.
            new WorkbenchJob(EMPTY_STRING)
            {
                @Override
                public IStatus runInUIThread(IProgressMonitor monitor)
                {
                    CommonUIUtil.requestRestart(CommonUIUtil.getActiveShell(), true);
                    return Status.OK_STATUS;
                }
            }.schedule();
        }

        // Always returns true, so the dialog closes even if rediscovery failed.
        return true;
    }

    /*
     * (non-Javadoc)
     * Method declared on PreferencePage.
     * Performs actions bound to Restore Defaults button.
     */
    @Override
    public void performDefaults()
    {
        try
        {
            // Restore Defaults resets the path through the manager at once and marks the page
            // dirty, so the committing rediscovery still runs only when OK is pressed.
            new ProgressMonitorDialog(getShell()).run(true, false, new IRunnableWithProgress()
            {
                public void run(IProgressMonitor monitor)
                {
                    getDiscoveryManager().resetDiscoveryPath(monitor);
                    isActiveDiscoveryPathDirty = true;
                }
            });
        }
        catch (Exception x)
        {
            CommonProjectUIPlugin.log(x);
        }

        if (getDiscoveryManager().isRestartRecommended())
        {
            MessageDialog.openInformation(getShell(),
                CommonProjectUIMessages.toolsPreferencePage_restartRecommendedDialog_title,
                CommonProjectUIMessages.toolsPreferencePage_restartRecommendedDialog_message);
        }
    }
}
