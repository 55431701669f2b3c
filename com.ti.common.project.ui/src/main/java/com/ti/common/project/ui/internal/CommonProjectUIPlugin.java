package com.ti.common.project.ui.internal;

import com.ti.common.project.ui.internal.preferences.IBuildPreferencePageContribution;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ResourceLocator;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of this plug-in.
 */
@SuppressWarnings("nls")


public class CommonProjectUIPlugin extends AbstractUIPlugin
{
	public static final String PLUGIN_ID = "com.ti.common.project.ui";

	/**
	 * Other plug-ins list their build preference page contributions here:
	 * <code>&lt;contribution class="..."/&gt;</code>, each an {@link IBuildPreferencePageContribution}.
	 */
	public static final String EXTENSION_POINT__BUILD_PREFERENCE_PAGE_CONTRIBUTIONS = PLUGIN_ID + ".buildPreferencePageContributions";

	private static CommonProjectUIPlugin plugin;

	/** Created once, on first request, in the order listed. */
	private List<IBuildPreferencePageContribution> buildPreferencesPageContributions;


	//-------------------------------------------------------------------------------------------


	@Override
	public void start(BundleContext context) throws Exception
	{
		super.start(context);
		plugin = this;
	}


	@Override
	public void stop(BundleContext context) throws Exception
	{
		try
		{
			getPreferences().flush();
			plugin = null;
		}
		finally
		{
			super.stop(context);
		}
	}


	//-------------------------------------------------------------------------------------------


	public static CommonProjectUIPlugin getDefault()
	{
		return plugin;
	}


	/**
	 * Returns this plug-in's instance-scope preferences, which survive a restart.
	 */
	public IEclipsePreferences getPreferences()
	{
		return InstanceScope.INSTANCE.getNode(PLUGIN_ID);
	}


	/**
	 * Returns the image descriptor of a file of this plug-in, at a plug-in-relative path.
	 */
	public static ImageDescriptor getImageDescriptor(String path)
	{
		return ResourceLocator.imageDescriptorFromBundle(PLUGIN_ID, path)
							  .orElse(ImageDescriptor.getMissingImageDescriptor());
	}


	/**
	 * Writes a problem to the Eclipse error log.
	 */
	public static void log(Throwable t)
	{
		Platform.getLog(CommonProjectUIPlugin.class).log(new Status(IStatus.ERROR, PLUGIN_ID, t.getMessage(), t));
	}


	/**
	 * Returns the build preference page contributions that other plug-ins list, each created once,
	 * in the order listed.
	 */
	public synchronized List<IBuildPreferencePageContribution> getBuildPreferencesPageContributions()
	{
		if (buildPreferencesPageContributions == null)
		{
			buildPreferencesPageContributions = new ArrayList<IBuildPreferencePageContribution>();
			for (IConfigurationElement element : Platform.getExtensionRegistry()
					.getConfigurationElementsFor(EXTENSION_POINT__BUILD_PREFERENCE_PAGE_CONTRIBUTIONS))
			{
				try
				{
					buildPreferencesPageContributions.add(
						(IBuildPreferencePageContribution)element.createExecutableExtension("class"));
				}
				catch (CoreException e)
				{
					log(e);
				}
			}
		}
		return buildPreferencesPageContributions;
	}
}
