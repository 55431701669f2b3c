/*
 * Holds string constants used across this plugin's UI: identifiers of property pages contributed
 * elsewhere, tab identifiers, and names of flags passed as dialog parameters. The class is
 * abstract and declares nothing but constants, so it only groups these values under one name.
 */
package com.ti.common.project.ui.internal;

/**
 * All common constants defined in this class.
 */
@SuppressWarnings("nls")


public abstract class CommonProjectUIConstants
{
	/**
	 * Useful property page ids for adding pages through properties pages
	 * extension point.
	 */
	public static final String PROPERTY_PAGE_ID__INFO = "org.eclipse.ui.propertypages.info.file";
	/**
	 * Each value has to match, character for character, the id under which its page is registered,
	 * because extension contributions look pages up by this string.
	 */
	public static final String PROPERTY_PAGE_ID__PROJECT_REFS = "org.eclipse.ui.propertypages.project.reference";
	public static final String PROPERTY_PAGE_ID__BUILDERS = "org.eclipse.ui.externaltools.propertypages.BuilderPropertyPage";
	public static final String PROPERTY_PAGE_ID__CDT_BUILD = "org.eclipse.cdt.managedbuilder.ui.properties.Page_head_build";
	public static final String PROPERTY_PAGE_ID__CDT_GENERAL = "org.eclipse.cdt.ui.newui.Page_head_general";
	public static final String PROPERTY_PAGE_ID__LAUNCH_CONFIGS = "org.eclipse.debug.ui.properties.defaultLaunchConfigurations";
	public static final String PROPERTY_PAGE_ID__REFACTORING = "org.eclipse.ltk.ui.refactoring.property.page";
	public static final String PROPERTY_PAGE_ID__PROJECT_NATS = "org.eclipse.ui.propertypages.project.natures";

	/**
	 * Tab identifiers.
	 */
	public static final String TAB_ID__PRODUCTS = "PRODUCTS";
	/**
	 * Tab ids are plain upper-case words that are compared as strings wherever a tab is to be
	 * selected.
	 */
	public static final String TAB_ID__SYSTEM = "SYSTEM";

	/**
	 * Special flags for dialog parameters.
	 */
	public static final String FLAG__SHOW_BUILD_OPTIONS_ONLY = "FLAG__SHOW_BUILD_OPTIONS_ONLY";
	/**
	 * Each flag name is its own value, so no two flags share a key and none of them clashes with a
	 * tab id.
	 */
	public static final String FLAG__SELECT_TAB = "FLAG__SELECT_TAB";
	public static final String FLAG__PRESELECT_TREE_NODE = "FLAG__PRESELECT_TREE_NODE";
}
