package com.ti.common.project.core.internal;

import com.ti.common.project.core.internal.build.BuildVerbosityPolicy;

import java.nio.charset.Charset;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Class encapsulating the core preferences store: the instance scope of the core's qualifier, kept
 * across restarts of the IDE.
 */
@SuppressWarnings("nls")


public abstract class CommonProjectCorePreferences
{
	public static final String QUALIFIER = "com.ti.common.project.core";

	/**
	 * Identifiers for accessing specific core preferences.
	 */
	public static final String PREF__AUTODISCOVERY_ENABLED = "AUTODISCOVERY_ENABLED";
	public static final String PREF__BUILD_VERBOSITY_LEVEL = "BUILD_VERBOSITY_LEVEL";
	public static final String PREF__BUILD_CONSOLE_ENCODING = "BUILD_CONSOLE_ENCODING";


	//-------------------------------------------------------------------------------------------


	/**
	 * Returns whether products are discovered when first needed in a session; true unless set.
	 */
	public static boolean isAutodiscoveryEnabled()
	{
		String pref = get(PREF__AUTODISCOVERY_ENABLED);
		return pref != null ? Boolean.parseBoolean(pref) : true;
	}


	public static void setAutodiscoveryEnabled(boolean enabled)
	{
		set(PREF__AUTODISCOVERY_ENABLED, Boolean.toString(enabled));
	}


	//-------------------------------------------------------------------------------------------


	/**
	 * Returns the build console's verbosity level; the default level unless a known one is set.
	 */
	public static BuildVerbosityPolicy.Level getBuildVerbosityLevel()
	{
		String pref = get(PREF__BUILD_VERBOSITY_LEVEL);
		for (BuildVerbosityPolicy.Level level : BuildVerbosityPolicy.Level.values())
			if (level.name().equals(pref))
				return level;
		return BuildVerbosityPolicy.DEFAULT_LEVEL;
	}


	/**
	 * Saves the verbosity level; null brings the default back.
	 */
	public static void setBuildVerbosityLevel(BuildVerbosityPolicy.Level level)
	{
		set(PREF__BUILD_VERBOSITY_LEVEL, level != null ? level.name() : null);
	}


	//-------------------------------------------------------------------------------------------


	/**
	 * Returns the build console's encoding: the platform's default charset unless a supported one
	 * is set. Never null.
	 */
	public static Charset getBuildConsoleEncoding()
	{
		String pref = get(PREF__BUILD_CONSOLE_ENCODING);
		if (pref != null)
		{
			try
			{
				return Charset.forName(pref);
			}
			catch (Exception e)
			{
				// An unknown name falls back to the default below.
			}
		}
		return Charset.defaultCharset();
	}


	/**
	 * Saves the console encoding; null brings the default back.
	 */
	public static void setBuildConsoleEncoding(Charset charset)
	{
		set(PREF__BUILD_CONSOLE_ENCODING, charset != null ? charset.name() : null);
	}


	//-------------------------------------------------------------------------------------------


	/**
	 * Retrieves a preference value, or null when it is not set.
	 */
	public static String get(String name)
	{
		return getStore().get(name, null);
	}


	/**
	 * Assigns a new preference value and writes it out at once. A null <code>value</code>
	 * removes the preference.
	 */
	public static void set(String name, String value)
	{
		IEclipsePreferences store = getStore();
		if (value == null)
			store.remove(name);
		else
			store.put(name, value);
		try
		{
			store.flush();
		}
		catch (BackingStoreException e)
		{
			CommonProjectCorePlugin.log(e);
		}
	}


	private static IEclipsePreferences getStore()
	{
		return InstanceScope.INSTANCE.getNode(QUALIFIER);
	}
}
