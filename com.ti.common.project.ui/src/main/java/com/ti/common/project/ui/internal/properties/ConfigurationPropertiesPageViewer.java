/*
 * Builds the properties view of one configuration from contributions that other plug-ins register
 * under an extension point. createContributions and initializeContribution override the base
 * viewer's hooks for making contributions from their class attribute and for setting each one up
 * with the configuration and a defaults flag. reset keeps the stored values, while resetToDefaults
 * shows defaults and marks the page dirty. The query and save methods then walk the active
 * contributions in order, either collecting their values or telling each one to save.
 */
package com.ti.common.project.ui.internal.properties;

import com.ti.common.project.core.internal.services.IProjectCreationCommand;
import com.ti.common.project.ui.internal.CommonProjectUIPlugin;
import com.ti.common.project.ui.internal.dialogs.IInjectedPageSite;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

/**
 * The viewer of one configuration's properties, made of the contributions that other plug-ins
 * list: <code>&lt;contribution class="..."/&gt;</code> under the extension point
 * {@value #EXTENSION_POINT__PROPERTIES_PAGE_CONTRIBUTIONS}.
 */
@SuppressWarnings("nls")
public class ConfigurationPropertiesPageViewer extends BasePropertiesPageViewer
{
   public static final String EXTENSION_POINT__PROPERTIES_PAGE_CONTRIBUTIONS =
      CommonProjectUIPlugin.PLUGIN_ID + ".propertiesPageContributions";

   private final IInjectedPageSite site;
   
   
   //--------------------------------------------------------------------------------------------
   
   
   public ConfigurationPropertiesPageViewer(IInjectedPageSite site)
   {
      this.site = site;
   }
   
   
   /**
    * Returns the page that contributions inject their pages into.
    */
   public IInjectedPageSite getSite()
   {
      return site;
   }
   
   
   //--------------------------------------------------------------------------------------------
   
   
   /**
    * Shows a configuration's values with new contributions.
    */
   public void reset(IConfiguration configuration)
   {
      doReset(null, configuration, false);
   }
   
   
   /**
    * Shows a configuration's default values with new contributions; they are to be saved.
    */
   public void resetToDefaults(IConfiguration configuration)
   {
      doReset(null, configuration, true);
      // Set after doReset so the page counts as modified: the defaults shown differ from what is
      // stored and must be saved.
      setIsDirty(true);
   }
   
   
   @Override
   protected List<? extends IPropertiesPageContribution> createContributions()
   {
      List<IPropertiesPageContribution> contributions = new ArrayList<IPropertiesPageContribution>();
      // A new instance is created on every call, so contributions never carry state from an
      // earlier reset.
      for(IConfigurationElement element : Platform.getExtensionRegistry()
            .getConfigurationElementsFor(EXTENSION_POINT__PROPERTIES_PAGE_CONTRIBUTIONS))
      {
         try
         {
            contributions.add((IPropertiesPageContribution)element.createExecutableExtension("class"));
         }
         catch(CoreException e)
         {
            // A contribution that fails to load is logged and skipped, so the other contributions
            // still appear.
            CommonProjectUIPlugin.log(e);
         }
      }
      return contributions;
   }
   
   
   @Override
   protected void initializeContribution(IPropertiesPageContribution contribution, IProjectCreationCommand cmd,
                                         IConfiguration configuration, boolean setToDefaults)
   {
      // The viewer passes itself, so a contribution can reach the viewer's site and its other
      // methods.
      contribution.init(this, cmd, configuration, setToDefaults);
   }
   
   
   /**
    * Freshly loaded values are not modified.
    */
   @Override
   protected void preSelectInitialValues()
   {
      isDirty = false;
   }
   
   
   //--------------------------------------------------------------------------------------------
   
   
   /**
    * Returns the values of all the contributions, the input of a configuration initializer.
    */
   public Map<String,Object> getUserData()
   {
      Map<String,Object> userData = new LinkedHashMap<String,Object>();
      // Values are merged in contribution order into an insertion-ordered map. If two
      // contributions return the same key, the later value replaces the earlier one.
      for(IPropertiesPageContribution contribution : activeContributions)
         userData.putAll(contribution.getUserData());
      return userData;
   }
   
   
   public boolean areAllModificationsTrivial()
   {
      // This stops at the first contribution that needs a new configuration. With no active
      // contributions, the result is true.
      for(IPropertiesPageContribution contribution : activeContributions)
         if(!contribution.areModificationsTrivial())
            return false;
      return true;
   }
   
   
   public void saveTrivialModifications()
   {
      for(IPropertiesPageContribution contribution : activeContributions)
         contribution.saveTrivialModifications();
   }
   
   
   public void saveCustomModifications()
   {
      // Unlike saveTrivialModifications, which suits only trivial changes, this is meant to run on
      // every save.
      for(IPropertiesPageContribution contribution : activeContributions)
         contribution.saveCustomModifications();
   }
}
