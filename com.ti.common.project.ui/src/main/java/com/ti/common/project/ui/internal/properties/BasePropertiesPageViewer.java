package com.ti.common.project.ui.internal.properties;

import com.ti.common.project.core.internal.services.IProjectCreationCommand;
import com.ti.common.ui.util.CommonUIUtil;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * A {@link BasePropertiesPageViewer} provides a single "page" of properties, made up of one or more
 * {@link IPropertiesPageContribution}s that are presented together.
 * 
 * <p>
 * Expected sequence of calls:
 * 
 * <ol>
 *   <li>The viewer object is instantiated.
 *   <li>Optionally: {@link #hideCompileCapabilities()} and/or {@link #hideLinkCapabilities()}.
 *   <li><em>call: {@link #createContents(Composite)}</em>
 *   <li>The subclass calls {@link #doReset(IProjectCreationCommand, IConfiguration, boolean)} to create,
 *       activate and initialize its contributions.
 *   <li>As properties change, <em>call: {@link #notifyChange(String, boolean, boolean)}</em>, which marks
 *       the viewer dirty through {@link #setIsDirty(boolean)}.
 *   <li><em>call: {@link #dispose()}</em> when the viewer is no longer needed.
 * </ol>
 * 
 * @see IPropertiesPageContribution
 */
public abstract class BasePropertiesPageViewer
{
   protected boolean isInitialized;
   protected boolean isDisposed;
   protected boolean isDirty;
   /**
    * A HashSet, so listener call order is unspecified and adding the same listener twice registers
    * it once.
    */
   private Set<IUpdateListener> updateListeners = new HashSet<IUpdateListener>();
   
   protected Composite content;
   /**
    * Insertion order follows createContributions. Initialization, change notification and message
    * lookup all use this order.
    */
   protected Set<IPropertiesPageContribution> activeContributions = new LinkedHashSet<IPropertiesPageContribution>();
   
   protected boolean showCompileCapabilities = true;
   protected boolean showLinkCapabilities = true;
   
   
   /**
    * Listener notified whenever the dirty state of the viewer is updated.
    */
   public static interface IUpdateListener
   {
      void handleUpdate();
   }
   
   
	//--------------------------------------------------------------------------------------------


   /**
    * Nesting depth of {@link #notifyChange(String, boolean, boolean)} calls currently executing.
    */
   protected int entryCount_notifyChange;
   
   
	//--------------------------------------------------------------------------------------------


   public void dispose()
   {
      // Copy and clear before disposing, so that dispose code which touches activeContributions
      // cannot disturb the loop.
      isDisposed = true;
      Set<IPropertiesPageContribution> contributions = new LinkedHashSet<IPropertiesPageContribution>(activeContributions);
      activeContributions.clear();
      for(IPropertiesPageContribution contribution : contributions)
         contribution.dispose();
   }

   
   /**
    * Tells this {@link BasePropertiesPageViewer} that panels and controls related to compiler settings should <em>not</em>
    * be shown.
    * 
    * @see #showingCompileCapabilities()
    */
   public void hideCompileCapabilities()
   {
      showCompileCapabilities = false;
   }
   
   
   /**
    * Reports whether compile capabilities are desired on this {@link BasePropertiesPageViewer}.
    */
   public boolean showingCompileCapabilities()
   {
      return showCompileCapabilities;
   }

   
   /**
    * Tells this {@link BasePropertiesPageViewer} that panels and controls related to linker settings should <em>not</em>
    * be shown.
    * 
    * @see #showingLinkCapabilities()
    */
   public void hideLinkCapabilities()
   {
      showLinkCapabilities = false;
   }

   
   /**
    * Reports whether linker capabilities are desired on this {@link BasePropertiesPageViewer}.
    */
   public boolean showingLinkCapabilities()
   {
      return showLinkCapabilities;
   }


   //--------------------------------------------------------------------------------------------
   
   
   /**
    * See the description on {@link BasePropertiesPageViewer} for the calling sequence of this method.
    */
   public Composite createContents(Composite parent)
   {
      // Uses GridData, so the parent must use a GridLayout. content stays null until this runs,
      // and doReset, setVisible and notifyChange all need it.
      content = new Composite(parent, SWT.NONE);
      content.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
      GridLayout gl = new GridLayout();
      gl.marginWidth = 0;
      gl.marginHeight = 0;
      content.setLayout(gl);
      
      return content;
   }
   
   
	//--------------------------------------------------------------------------------------------
   

   /**
    * Reinitializes the viewer:
    * 
    * <ol>
    *    <li>creates the contributions to make active within this viewer
    *    <li>disposes of the previously active contributions
    *    <li>initializes and activates the new contributions and lets them contribute their controls
    *    <li>initializes the values of all the controls
    * </ol>
    */
   protected void doReset(IProjectCreationCommand cmd, IConfiguration configuration, boolean setToDefaults)
   {
      // (1) Choose and create new contributions
      List<? extends IPropertiesPageContribution> availableContributions = createContributions();
   
      // (2) Dispose of, and remove, all previously active contributions
      Set<IPropertiesPageContribution> oldContributions = new LinkedHashSet<IPropertiesPageContribution>(activeContributions);
      // The old set is emptied before any dispose call, so the old and new contributions are never
      // active together.
      activeContributions.clear();
      for(IPropertiesPageContribution contribution : oldContributions)
         contribution.dispose();
      
      
      // (3) Activate all new contributions.
      
      // (3A) Call initializeContribution() but not contributeControls() yet, so that all the
      //      contributions can add their necessary controls into a single parent composite
      //      on which to perform layout (if any is to be performed)
      for(IPropertiesPageContribution contribution : availableContributions)
      {
         // Every contribution is initialized before any of them contributes controls, because
         // contributeControls runs in a separate second loop.
         initializeContribution(contribution, cmd, configuration, setToDefaults);
         activeContributions.add(contribution);
      }
      
      // (3B) Now that all the contribution parameters are set, finalize the activation
      //      of the new contributions
      for(IPropertiesPageContribution contribution : availableContributions)
         contribution.contributeControls(content);
      
      // (3C) Perform any Layout Manager-specific final layoutings.  Controls in SWT
      //      only get laid out when they are marked as having changed.  For some
      //      controls, this is only appropriate upon being made visible, but this
      //      will force all the controls to be marked as having changed and ensure that
      //      they all get properly laid out.
      CommonUIUtil.repack(content);
      
      // (3D) Initialize all the controls.
      initializeControls();
   }


   /**
    * Method in which the implementing {@link BasePropertiesPageViewer} should
    * decide which {@link IPropertiesPageContribution}s to include as a part of the
    * page.
    */
   protected abstract List<? extends IPropertiesPageContribution> createContributions();

   
   /**
    * Method in which the implementing class should initialize the contribution before it
    * is contributed to the page.
    */
   protected abstract void initializeContribution(IPropertiesPageContribution contribution,
                                                  IProjectCreationCommand cmd,
                                                  IConfiguration configuration,
                                                  boolean setToDefaults);


   //--------------------------------------------------------------------------------------------


   public void setVisible(boolean visible)
   {
      content.setVisible(visible);
   }
   

   //--------------------------------------------------------------------------------------------

   
   protected void initializeControls()
   {
      // Held false while values are loaded, so that setIsDirty ignores changes fired during
      // initialization. The finally block restores it even if a contribution throws.
      isInitialized = false;

      try
      {
         // (1) Perform derived-class-specific value initialization.
         preSelectInitialValues();

         // (2) Do value initialization for all the contributions.
         for(IPropertiesPageContribution contribution : activeContributions)
            contribution.initializeControls();
      }
      finally
      {
         isInitialized = true;
      }
   }


   //--------------------------------------------------------------------------------------------


   /**
    * Derived-class-specific value initialization, performed before the contributions initialize
    * their controls.
    */
   protected abstract void preSelectInitialValues();

   
   //--------------------------------------------------------------------------------------------

   
   public void setIsDirty(boolean isDirty)
   {
      // Until initializeControls has finished, dirty-state updates are dropped and listeners are
      // not notified.
      if(!isInitialized)
         return;
      
      this.isDirty = isDirty;
      // Listeners are notified on every accepted call, even when the value does not change.
      notifyUpdateListeners();
   }
   
   
   public boolean isInitialized()
   {
      return isInitialized;
   }
   
   
   public boolean isDisposed()
   {
      return isDisposed;
   }
   
   
   public boolean isDirty()
   {
      return isDirty;
   }
   
   
   public String getErrorMessage()
   {
      // The first non-null message in contribution order wins. The result is null when no
      // contribution reports one, including when there are no contributions.
      for(IPropertiesPageContribution contribution : activeContributions)
      {
         String msg = contribution.getErrorMessage();
         if(msg != null)
            return msg;
      }
      return null;
   }
   
   
   public String getWarningMessage()
   {
      // Same first-match rule as getErrorMessage.
      for(IPropertiesPageContribution contribution : activeContributions)
      {
         String msg = contribution.getWarningMessage();
         if(msg != null)
            return msg;
      }
      return null;
   }
   
   
   public String getInfoMessage()
   {
      // Same first-match rule as getErrorMessage.
      for(IPropertiesPageContribution contribution : activeContributions)
      {
         String msg = contribution.getInfoMessage();
         if(msg != null)
            return msg;
      }
      return null;
   }
   
   
   /**
    * Convenience method for {@link #notifyChange(String, boolean, boolean)} with neither the device
    * nor the toolchain changed.
    * 
    * @see #notifyChange(String, boolean, boolean)
    */
   public final void notifyChange(String property)
   {
      notifyChange(property, false, false);
   }
   
   
   /**
    * <p>
    * This method is intended to be invoked when a property on the properties page changes.  If the change
    * affects the device or the toolchain, specify the appropriate Booleans so that the contributions forget
    * their device-specific or toolchain-specific initial values.
    * 
    * <p>
    * Redraw of the properties pane is turned off while the outermost call is executing, and the viewer is
    * marked dirty when it completes.
    * 
    * @param property - the property that changed
    * @param deviceChanged - true if the device changed.
    * @param toolChainChanged - true if the toolchain changed.
    */
   public final void notifyChange(String property, boolean deviceChanged, boolean toolChainChanged)
   {
      // The post-increment means only the outermost call sees 0 and turns redraw off. Nested calls
      // from handleChange only notify.
      if(entryCount_notifyChange++ == 0)
         content.setRedraw(false);

      // Notify all contributions that this property has changed.
      for(IPropertiesPageContribution contribution : activeContributions)
      {
         // Each contribution forgets its initial values just before its own handleChange. Earlier
         // contributions may therefore handle the change before later ones have forgotten theirs.
         if(deviceChanged)
            contribution.forgetInitialValues_deviceSpecific();
         if(toolChainChanged)
            contribution.forgetInitialValues_toolChainSpecific();
         contribution.handleChange(property);
      }
      
      // Only the outermost call marks the viewer dirty and turns redraw back on.
      if(--entryCount_notifyChange == 0)
      {
         // Has no effect if the viewer is not yet initialized.
         setIsDirty(true);
         content.setRedraw(true);
      }
   }
   
   
	//--------------------------------------------------------------------------------------------
   
   
   
   public void addUpdateListener(IUpdateListener updateListener)
   {
      updateListeners.add(updateListener);
   }
   
   
   public void removeUpdateListener(IUpdateListener updateListener)
   {
      updateListeners.remove(updateListener);
   }
   
   
   protected void notifyUpdateListeners()
   {
      for(IUpdateListener updateListener : updateListeners)
         updateListener.handleUpdate();
   }
}
