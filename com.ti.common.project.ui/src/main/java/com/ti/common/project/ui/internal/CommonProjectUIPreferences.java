package com.ti.common.project.ui.internal;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;

/**
 * Class encapsulating the actual plugin preferences store.
 */
@SuppressWarnings("nls")


public abstract class CommonProjectUIPreferences
{
	/**
	 * Identifiers for accessing specific plugin preferences.
	 */
	public static final String PREF__AUTO_SHOW_PROBLEMS_VIEW =
		"AUTO_SHOW_PROBLEMS_VIEW";


	//-------------------------------------------------------------------------------------------

	/**
	 * The plugin preferences store.
	 */
	private static IEclipsePreferences store;


	//-------------------------------------------------------------------------------------------


	/**
	 * Retrieves auto-show problems view preference setting.
	 */
	public static boolean getAutoShowProblemsView()
	{
		String pref = get(CommonProjectUIPreferences.PREF__AUTO_SHOW_PROBLEMS_VIEW);
		// An unset preference counts as true, so the problems view is shown automatically by
		// default.
		return pref != null ? Boolean.parseBoolean(pref) : true;
	}


	//-------------------------------------------------------------------------------------------


	/**
	 * Saves the auto-show problems view preference setting.
	 */
	public static void setAutoShowProblemsView(Boolean value)
	{
		// A null value removes the preference, which brings the default of true back into effect.
		String pref = value != null ? Boolean.toString(value) : null;
		set(CommonProjectUIPreferences.PREF__AUTO_SHOW_PROBLEMS_VIEW, pref);
	}


	//-------------------------------------------------------------------------------------------


	/**
	 * Retrieves a preference value.
	 */
	public static String get(String name)
	{
		// The null scope array makes the service use its default lookup order. The null default
		// makes an unset key return null, which callers test for.
		return Platform.getPreferencesService().getString(CommonProjectUIPlugin.PLUGIN_ID, name,
														  null, null);
	}


	//-------------------------------------------------------------------------------------------


	/**
	 * Assigns a new preference value. To remove a preference <code>value</code> should be set to
	 * <code>null</code>.
	 */
	public static void set(String name, String value)
	{
		if (value == null)
			getStore().remove(name);
		else
			getStore().put(name, value);
	}


	//-------------------------------------------------------------------------------------------


	/**
	 * Access plugin configuration preferences.
	 */
	private static synchronized IEclipsePreferences getStore()
	{
		// The store is fetched once and then reused. Synchronization keeps concurrent first calls
		// from fetching it twice.
		if (store == null)
			store = CommonProjectUIPlugin.getDefault().getPreferences();

		return store;
	}
}
