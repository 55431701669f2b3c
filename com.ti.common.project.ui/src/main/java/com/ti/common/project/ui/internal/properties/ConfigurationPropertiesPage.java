package com.ti.common.project.ui.internal.properties;

import com.ti.common.core.ICommonTypes;
import com.ti.common.project.core.initializer.ProjectAttributes;
import com.ti.common.project.core.internal.CommonProjectCorePlugin;
import com.ti.common.project.core.internal.initializer.AConfigurationInitializer;
import com.ti.common.project.core.internal.initializer.CTIInitializerCommand;
import com.ti.common.project.core.util.CTIProjectCoreUtils;
import com.ti.common.project.ui.internal.CommonProjectUIConstants;
import com.ti.common.project.ui.internal.CommonProjectUIImages;
import com.ti.common.project.ui.internal.CommonProjectUIMessages;
import com.ti.common.project.ui.internal.CommonProjectUIPlugin;
import com.ti.common.project.ui.internal.dialogs.IInjectedPage;
import com.ti.common.project.ui.internal.dialogs.IInjectedPageSite;
import com.ti.common.ui.internal.CommonUIMessages;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICResourceDescription;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.ui.newui.CDTPropertyManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

@SuppressWarnings("restriction")
public abstract class ConfigurationPropertiesPage extends BasePropertiesPage implements IInjectedPageSite
{
    protected static final String DATA__TAB_ID = "CTI.TAB_ID"; //$NON-NLS-1$

    protected final IProject project;

    protected TabFolder tabFolder;

    protected ConfigurationPropertiesPageViewer pageViewer;

    /**
     * These two maps mirror each other and are always updated together. Insertion order fixes the
     * order showTab searches and updateContent initializes pages.
     */
    private Map<IInjectedPage,TabItem> injectedPagesToTabItems = new LinkedHashMap<IInjectedPage,TabItem>();
    private Map<TabItem,IInjectedPage> tabItemsToInjectedPages = new LinkedHashMap<TabItem,IInjectedPage>();
    private IConfiguration currentCfg;
    
    protected ConfigurationPropertiesPage(IProject project) {
        super(project);
        
        this.project = project;

        // Construct a view for showing the properties of a single configuration
        pageViewer = new ConfigurationPropertiesPageViewer(this);
        
		// Whenever something changes, refresh the page's message and
		// button state, including the Apply button.
		pageViewer.addUpdateListener(new BasePropertiesPageViewer.IUpdateListener() {
			@Override
			public void handleUpdate() {
				refreshSite();
			}
		});
		
        // Hide the default and apply buttons of the page
        noDefaultAndApplyButton();
    }

    /**
     * Returns false for null or no match. tabFolder is null until doCreateWidgets runs, so this
     * must not be called earlier.
     */
    public boolean showTab(String tabIdOrName) {
    	if (tabIdOrName == null) {
    		return false;
    	}
    	
    	// Tab ids are matched first. Injected pages set this data too, so their ids match here;
    	// the loop below adds matching by short name.
    	for (TabItem tab : tabFolder.getItems()) {
    		if (tabIdOrName.equals(tab.getData(DATA__TAB_ID))) {
    			tabFolder.setSelection(tab);
    			return true;
    		}
    	}
    	
    	for (IInjectedPage injectedPage : injectedPagesToTabItems.keySet()) {
    		if (tabIdOrName.equals(injectedPage.getId()) ||
    			tabIdOrName.equals(injectedPage.getShortName())) {
    			TabItem tab = injectedPagesToTabItems.get(injectedPage);
    			if (tab != null) {
    				tabFolder.setSelection(tab);
    				return true;
    			}
    		}
    	}

    	return false;
    }
    
    public ConfigurationPropertiesPageViewer getViewer() {
        return pageViewer;
    }
    
	@Override
	public void dispose() {
		try {
			// pageViewer is null afterwards, so setVisible, isValid and the other methods using it
			// must not run after dispose. super.dispose still runs if the viewer throws.
			pageViewer.dispose();
			pageViewer = null;
		}
		finally {
			super.dispose();
		}
	}
	
	@Override
	public void refreshSite() {
		setValid(this.getErrorMessage() == null);
		getContainer().updateMessage();
		getContainer().updateButtons();
		updateApplyButton();
	}
	
	@Override  
	public void setVisible(boolean visible){  
		super.setVisible(visible);  
		
		pageViewer.setVisible(visible);
	}
    
    @Override
    public void createControl(Composite parent) {
        // Create the shell for this page and construct all of the
        // necessary widgets for the page
        super.createControl(parent);

        // Finish initializing the page now that all of the widgets
        // are present
        initializeControls();
    }

    @Override
    protected void doCreateWidgets(Composite parent) {
        // Create a folder for showing all of the tabs containing the
        // various groups of controls on this properties page
        tabFolder = new TabFolder(parent, SWT.NONE);
        tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        tabFolder.addSelectionListener(new SelectionAdapter() {
        	private TabItem currentItem;
        	
        	@Override
        	public void widgetSelected(SelectionEvent e) {
        		// Ignore the item being unselected, only honor the item
        		// being selected
        		TabItem[] items = tabFolder.getSelection();
        		if (items.length == 0) {
        			return;
        		}
        		
        		// If the item selected is the same as what was selected when this
        		// was last called then there is nothing to do
        		TabItem newItem = items[0];
        		// A repeated selection of the same tab does not toggle page visibility again.
        		if (newItem == currentItem) {
        			return;
        		}
        		
    			// Toggle visibility on the injectedPage based on whether it is
    			// assigned to the selected tab
        		currentItem = newItem;

        		// Tabs that are not injected map to null, so every injected page is hidden.
        		IInjectedPage visiblePage = tabItemsToInjectedPages.get(newItem);
        		for (IInjectedPage page : tabItemsToInjectedPages.values()) {
        			if (page != visiblePage) {
        				page.setVisible(false);
        			}
        		}
        		
    			if (visiblePage != null) {
    				visiblePage.setVisible(true);
    			}
        	}
        });

        // Create the first tab for showing the bulk of the properties. Other
        // tabs will be created for other controls that may be injected into
        // this page.
        TabItem tabItem = new TabItem(tabFolder, SWT.NONE);

        // Set the title and icon for the first tab
        tabItem.setText(CommonProjectUIMessages.configurationPropertiesPage_project);
        tabItem.setImage(CommonProjectUIImages.getImage(CommonProjectUIImages.IMG__PROJECT_SETTINGS));

        Composite tabItemCmp = new Composite(tabFolder, SWT.NONE);
        tabItemCmp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        tabItemCmp.setLayout(new GridLayout());
        tabItem.setControl(tabItemCmp);
        
        // Populate the first tab with all of the controls
        pageViewer.createContents(tabItemCmp);
    }
    
    protected abstract int getBaseNumberOfTabs();

	@Override
	public IInjectedPage addInjectedPage(IInjectedPage page) {
        // The new tab goes at index getBaseNumberOfTabs() + 1, so the folder must already hold at
        // least that many tabs. For example, a base of 2 inserts at index 3. Each later injected
        // page lands at the same index, ahead of those added before it.
        TabItem tabItem = new TabItem(tabFolder, SWT.NONE, getBaseNumberOfTabs() + 1);
        tabItem.setText(page.getShortName());
        tabItem.setToolTipText(page.getDescription());
        tabItem.setControl(page.createControls(tabFolder));
        tabItem.setData(DATA__TAB_ID, page.getId());

        
        Image img = page.getImage();
        if (img != null) {
        	tabItem.setImage(img);
        } else {
	        img = CommonProjectUIImages.getImage(CommonProjectUIImages.IMG__PROPERTIES);
	        tabItem.setImage(img);
        }
        
        injectedPagesToTabItems.put(page, tabItem);
        tabItemsToInjectedPages.put(tabItem, page);

        return page;
	}
	
	@Override
	public void removeInjectedPage(IInjectedPage page) {
		// A page that was never added is ignored.
		TabItem tabItem = injectedPagesToTabItems.remove(page);
		if (tabItem == null) {
			return;
		}
        
		tabItemsToInjectedPages.remove(tabItem);
        tabItem.dispose();
	}

	private void initializeControls() {
		currentCfg = getSelectedConfiguration();

        // Make a pass to update everything based on what is in the current
        // configuration
        updateContent();
        
        // Select the tab requested through the shell's data, if any
    	String flag_selectTab = (String)getShell().getData(CommonProjectUIConstants.FLAG__SELECT_TAB);
    	if (flag_selectTab != null) {
    		// The flag is cleared before use so the tab is selected only once.
    		getShell().setData(CommonProjectUIConstants.FLAG__SELECT_TAB, null);
    		showTab(flag_selectTab);
    	}
    }

    @Override
    protected void cfgChanged(ICConfigurationDescription cfgd)
    {
    	super.cfgChanged(cfgd);

    	IConfiguration newCfg = getSelectedConfiguration();
    	// With no current configuration, any configuration counts as a change.
    	boolean cfgChange = currentCfg == null || !currentCfg.equals(newCfg);

    	// While the page is hidden, currentCfg keeps its old value, so a later call while visible
    	// still sees the difference.
    	if (clientArea != null && clientArea.isVisible()) {
	    	if (cfgChange) {
	    		currentCfg = newCfg;
	    		
	    		updateContent();
	    	}
    	}
    }

    protected void updateContent() {
        // Before the widgets exist there is nothing to refresh.
        if (tabFolder == null) {
            return;
        }

        pageViewer.reset(getSelectedConfiguration());
        
		for (IInjectedPage page : injectedPagesToTabItems.keySet()) {
			page.initializeControls();
		}
    }
    
    @Override
    protected void updateApplyButton()
    {
        super.updateApplyButton();

        // If there are any messages for the user such as may be caused by invalid
        // input in a text control then don't allow the user to save their work.
        if (isValid())
        {
            Button applyButton = getApplyButton();
            if (applyButton != null)
            {
                applyButton.setEnabled(pageViewer.isDirty());
            }
        }
    }

    protected void forEach(int mode, Object params)
    {
        // Mode 3 restores defaults, mode 0 saves the selected configuration and
        // mode 1 saves the configuration given in params and then the selected one.

    	if (mode == 3)
    	{
    	    pageViewer.resetToDefaults(getSelectedConfiguration());

    	    updateApplyButton();
        }
        else if (mode == 1 || mode == 0)
        {
            if (isValid())
            {
                // If the user has changed the device family for the project attributes
                // then make a duplicate of the project instead of saving the
                // configurations.
            	ICommonTypes.DeviceFamily currentDeviceFamily = CTIProjectCoreUtils.getToolChainPropertyProvider(getProject()).getDeviceFamily();
            	// The base getProjectAttributes returns null, so saving needs a subclass that
            	// overrides it.
            	ICommonTypes.DeviceFamily newDeviceFamily = getProjectAttributes().deviceFamily;
            	// A device family change takes precedence over both save modes.
            	if (newDeviceFamily != currentDeviceFamily) {
                	createDuplicateProject(getSelectedConfigurationDescription());
            	}
            	else if (mode == 0) {
            		saveConfiguration(getSelectedConfigurationDescription());
            	} else if (mode == 1) {
            		// In mode 1, params must be an ICResourceDescription.
            		ICConfigurationDescription appliedConfigurationDescription = ((ICResourceDescription) params).getConfiguration();

            		saveConfiguration(appliedConfigurationDescription);
            		saveConfiguration(getSelectedConfigurationDescription());
            		updateContent();
            	}
            }
        }
    }

    protected IConfiguration saveConfiguration(ICConfigurationDescription configurationDescription) {
		final IConfiguration configuration = ManagedBuildManager.getConfigurationForDescription(configurationDescription);
		// With no managed configuration for the description, nothing is saved, not even custom
		// modifications.
		if (configuration == null) {
			return null;
		}
		
    	// See if the user has modified any of the properties on the page
        if (pageViewer.isDirty()) {
        	if (pageViewer.areAllModificationsTrivial()) {
	        	// If all of the modifications are simple settings of build
	        	// property values then those can be saved on the original
	        	// configuration.
    			pageViewer.saveTrivialModifications();
        	} else {
            	// Non-trivial modifications are applied through a new
            	// configuration created as a copy of the one currently
            	// being edited.
    		    try {
    	        	Map<String,Object> userData = pageViewer.getUserData();

    		    	// Make a copy of the currently selected configuration with
    		    	// a newly generated id
	                ICProjectDescription projectDescription = CDTPropertyManager.getProjectDescription(project);

			    	IConfiguration extensionConfiguration = CTIProjectCoreUtils.getRootSuperClass(configuration);
			    	String cloneConfigurationId = CTIProjectCoreUtils.generateChildId(extensionConfiguration);

	                // The clone gets a new child id of the root superclass, keeps the edited
	                // configuration's name, and is copied from the edited description.
	                ICConfigurationDescription cloneConfigurationDescription = projectDescription.createConfiguration(cloneConfigurationId, configuration.getName(), configurationDescription);
	                IConfiguration cloneConfiguration = ManagedBuildManager.getConfigurationForDescription(cloneConfigurationDescription);
	                
	                // Apply the user's settings to the cloned configuration
		            AConfigurationInitializer initializer = CommonProjectCorePlugin.getDefault().getConfigurationInitializer(configurationDescription);

		    		ICommonTypes.ToolChain toolChain = CTIProjectCoreUtils.getToolChain(configuration);
	            	ICommonTypes.ToolChain newToolChain = CTIInitializerCommand.getToolChain(userData);

	            	boolean success = true;
	            	
	            	// With a new toolchain the clone stays in the project and becomes the target
	            	// of the flipped tool. Otherwise it serves only for initializeFromExisting and
	            	// is removed right after.
	            	if (newToolChain != toolChain) {
		            	// Rename the configuration being edited to include the id of
		            	// the new toolchain in its name
	            		ITool targetToolSuperclass = configuration.getTargetTool().getSuperClass();
		            	configuration.setName(AConfigurationInitializer.composeConfigurationNameForToolChain(configuration, newToolChain));
		            	
		        		initializer.initialize(userData);
		        		success = initializer.initializeFromExisting(cloneConfiguration, true, userData);
		        		
		        		// Instead of deleting the new configuration record, flip the active target tool
		        		// to the one that just got created
		        		for (ITool tool : cloneConfiguration.getTools()) {
		        			if (tool.getSuperClass() == targetToolSuperclass) {
		        				cloneConfiguration.getToolChain().setTargetToolIds(tool.getId());
		        				break;
		        			}
		        		}
	            	} else {
	            		success = initializer.initializeFromExisting(cloneConfiguration, true, userData);
		        		projectDescription.removeConfiguration(cloneConfigurationDescription);
	            	}
		    		
		    		if (!success) {
		    			// The warning runs one second later on the display thread, not inside the
		    			// save. The args fill the message with the configuration name, project
		    			// name and log file name.
		    			Display.getDefault().timerExec(1000, new Runnable() {
		    				@Override
							public void run() {
		    					String[] args = new String[]{configuration.getName(), project.getName(), "project.log"}; //$NON-NLS-1$
		    					
		    					MessageDialog.openWarning(null,
		    											  CommonUIMessages.messageBox_warningTitle,
		    											  NLS.bind(CommonProjectUIMessages.configurationPropertiesPage_error_saving, args));

		    					// Refresh the project so that the log file is found
		    					try {
		    						// Failures while refreshing or opening the log are ignored,
		    						// because the warning has already been shown.
		    						project.refreshLocal(IResource.DEPTH_ONE, null);
		    						// Open the editor showing the log of problem warnings
		    						IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), project.getFile("project.log")); //$NON-NLS-1$
		    					} catch (Exception e) {
		    					}
		    				}
		    			});
		    		}
		        }
				catch (CoreException cx)
				{
				    // A CoreException is only logged. Custom modifications are still saved and the
				    // configuration is still returned.
				    CommonProjectUIPlugin.log(cx);
				}
        	}
        }
        
    	// Runs whether or not the page is dirty, and after any trivial or cloned save.
    	pageViewer.saveCustomModifications();

        return configuration;
    }

    protected void createDuplicateProject(ICConfigurationDescription configurationDescription) {
    }

    protected IConfiguration getSelectedConfiguration()
    {
    	return ManagedBuildManager.getConfigurationForDescription(getSelectedConfigurationDescription());
    }

    protected ICConfigurationDescription getSelectedConfigurationDescription()
    {
    	return getResDesc().getConfiguration();
    }

    @Override
	public void setIsDirty(boolean isDirty) {
		pageViewer.setIsDirty(isDirty);
	}

    @Override
    public ProjectAttributes getProjectAttributes() {
    	return null;
    }
    
    @Override
	public boolean isValid()
    {
        // When super is invalid, the page messages are left unchanged.
        if (!super.isValid())
        {
            return false;
        }

		// See if there are any problems in the user's input
        String error = pageViewer.getErrorMessage();

        // Error takes priority over warning, and warning over info. Only an error makes the page
        // invalid.
        if (error != null) {
            setMessage(error, IMessageProvider.ERROR);
        }
        else {
			String warning = pageViewer.getWarningMessage();
			if (warning != null) {
				setMessage(warning, IMessageProvider.WARNING);
			}
			else {
				String info = pageViewer.getInfoMessage();
				if (info != null) {
					setMessage(info, IMessageProvider.INFORMATION);
				}
				else {
					setMessage(null);
				}
			}
        }

        if (error != null) {
            return false;
        }

        return true;
    }
}
