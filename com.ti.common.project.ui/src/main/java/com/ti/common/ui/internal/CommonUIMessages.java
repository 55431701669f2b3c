/*
 * Holds the shared UI strings as public static fields. NLS fills them from the named properties
 * bundle when the class is first loaded, and each field takes the value of the bundle key with the
 * same name.
 */
package com.ti.common.ui.internal;

import org.eclipse.osgi.util.NLS;

/**
 * Externalized strings shared by the common UI.
 */
public class CommonUIMessages extends NLS
{
	private static final String BUNDLE_NAME =
		"com.ti.common.ui.internal.messages"; //$NON-NLS-1$

	//-------------------------------------------------------------------------------------------


	public static String btnAdd_label;
	public static String btnEdit_label;
	public static String btnRemove_label;
	public static String btnRefresh_label;
	public static String btnDetails_label;

	public static String messageBox_summaryTitle;
	public static String messageBox_summaryMessage;
	public static String messageBox_warningTitle;

	public static String restartDialog_title;
	public static String restartDialog_msg_needed;
	public static String restartDialog_msg_recommended;


	//-------------------------------------------------------------------------------------------


	static
	{
		// This runs once, at class load, so any caller reading a field sees the bundle's values. A
		// field whose key is missing gets a missing-message text from NLS instead.
		NLS.initializeMessages(BUNDLE_NAME, CommonUIMessages.class);
	}
}
