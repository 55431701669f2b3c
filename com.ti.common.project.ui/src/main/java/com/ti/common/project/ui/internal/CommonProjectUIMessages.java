/*
 * Fills the public static fields with user-visible texts from the messages bundle, using NLS. The
 * static initializer first lets NLS assign each field from the bundle key of the same name. It
 * then passes the three product-selection token fields through unquote, so the bundle can wrap
 * those values in double quotes and keep inner whitespace that would otherwise be lost. All other
 * fields keep the bundle text exactly as NLS loaded it.
 */
package com.ti.common.project.ui.internal;

import org.eclipse.osgi.util.NLS;

/**
 * Externalized strings for this plugin.
 */
@SuppressWarnings("nls")


public class CommonProjectUIMessages extends NLS
{
	/**
	 * NLS resolves this base name to the messages properties resource in this package, so it must
	 * change whenever that resource is moved or renamed.
	 */
	private static final String BUNDLE_NAME =
		"com.ti.common.project.ui.internal.messages"; //$NON-NLS-1$

	/**
	 * The single double-quote character that unquote looks for at both ends of a value.
	 */
	private static final String QUOTE =
		"\"";

	//-------------------------------------------------------------------------------------------


	public static String summaryDialog_title;
	/**
	 * NLS assigns these fields by reflection, so they must stay public, static and non-final, and
	 * each name must match a key in the bundle.
	 */
	public static String summaryDialog_msg_projectModification;
	public static String summaryDialog_msg_projectCreation;
	public static String summaryDialog_msg_projectImport;
	public static String summaryDialog_msg_projectBuild;
	public static String summaryDialog_msg_general;

	public static String productDetailsDialog_title;
	public static String productDetailsDialog_lbl_error;
	public static String productDetailsDialog_lbl_warning;
	public static String productDetailsDialog_lbl_declaredVariables;
	public static String productDetailsDialog_lbl_fileSystemLayout;
	public static String productDetailsDialog_lbl_buildTimeContributions;
	public static String productDetailsDialog_str_none;
	public static String productDetailsDialog_str_notInstalled;

	public static String productSelectionDialog_title;
	public static String productSelectionDialog_note;
	public static String productSelectionDialog_link_openPreferences;
	public static String productSelectionDialog_token_editing;
	public static String productSelectionDialog_token_unknown;
	public static String productSelectionDialog_token_unavailable;

	public static String projectTemplatesPage_title;
	public static String projectTemplatesPage_description;

	public static String buildPreferencePage_consoleVerbosity;
	public static String buildPreferencePage_announceLaunchAndCompletion;
	public static String buildPreferencePage_announceLaunch;
	public static String buildPreferencePage_echoCommand;
	public static String buildPreferencePage_appendFlags;
	public static String buildPreferencePage_consoleEncoding;
	public static String buildPreferencePage_consoleEncoding_default;
	public static String buildPreferencePage_consoleEncoding_other;
	public static String buildPreferencePage_autoShowProblemsView;

	public static String toolsPreferencePage_discoveryPath_label;
	public static String toolsPreferencePage_addToDiscoveryPathDialog_title;
	public static String toolsPreferencePage_editDiscoveryPathDialog_title;
	public static String toolsPreferencePage_editDiscoveryPathDialog_message;
	public static String toolsPreferencePage_discoveredTools_label;
	public static String toolsPreferencePage_discoverOnStartup;
	public static String toolsPreferencePage_refreshButton_label;
	public static String toolsPreferencePage_error_noToolSupport;
	public static String toolsPreferencePage_warning_limitedToolSupport;
	public static String toolsPreferencePage_restartRecommendedDialog_title;
	public static String toolsPreferencePage_restartRecommendedDialog_message;

	public static String productsPreferencePage_discoveryPath_label;
	public static String productsPreferencePage_editDiscoveryPathDialog_msg;
	public static String productsPreferencePage_installedProducts_label;
	public static String productsPreferencePage_discoverOnStartup;
	public static String productsPreferencePage_dlg_installProduct_title;
	public static String productsPreferencePage_dlg_installProduct_msg;
	public static String productsPreferencePage_dlg_uninstallProduct_title;
	public static String productsPreferencePage_dlg_uninstallProduct_msg;

	public static String basePropertiesPage_msg_batchOperationsNotSupported;

	public static String configurationPropertiesPage_project;
	public static String configurationPropertiesPage_error_saving;
	public static String configurationPropertiesPage_error_savingGeneral;


	//-------------------------------------------------------------------------------------------


	static
	{
	    // This call has to come first: the token fields hold nothing to unquote until NLS has
	    // filled them.
	    NLS.initializeMessages(BUNDLE_NAME, CommonProjectUIMessages.class);

	    // Each field is overwritten with its unquoted form, so every later reader sees the value
	    // without the quotes.
	    productSelectionDialog_token_editing =
	    	unquote(productSelectionDialog_token_editing);
	    productSelectionDialog_token_unknown =
	    	unquote(productSelectionDialog_token_unknown);
	    productSelectionDialog_token_unavailable =
	    	unquote(productSelectionDialog_token_unavailable);
	}


	//-------------------------------------------------------------------------------------------


	private static String unquote(String s)
	{
		// Returns null for a null input rather than failing, so the field keeps whatever NLS gave
		// it.
		if (s == null)
			return null;
		// Whitespace is trimmed before the quote check, so spaces outside the quotes do not stop
		// them from being recognized.
		s = s.trim();
    	// The quotes are removed only when they appear at both ends; whitespace inside them is
    	// kept. For example, the value " x " written with quotes becomes the space, x, space,
    	// while a value that only begins with a quote stays as it is.
    	if (s.startsWith(QUOTE) && s.endsWith(QUOTE))
    		s = s.substring(1, s.length()-1);
		return s;
	}
}
