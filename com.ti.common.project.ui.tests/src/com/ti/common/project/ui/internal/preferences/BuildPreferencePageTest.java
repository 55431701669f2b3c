/*
 * Opens the Build preference page in a real preferences dialog and works its controls. The
 * controls are the verbosity and console-encoding combos, the auto-show Problems view box, and the
 * box contributed by the example. Each test stores values with performOk and reads them back
 * through the core and UI preference accessors. Teardown restores and stores the defaults so the
 * next test starts from them.
 */
package com.ti.common.project.ui.internal.preferences;

import static com.ti.common.project.ui.tests.UITestUtil.*;
import static org.junit.jupiter.api.Assertions.*;

import com.ti.common.project.core.internal.CommonProjectCorePreferences;
import com.ti.common.project.core.internal.build.BuildVerbosityPolicy;
import com.ti.common.project.ui.example.ExampleBuildPreferenceContribution;
import com.ti.common.project.ui.internal.CommonProjectUIMessages;
import com.ti.common.project.ui.internal.CommonProjectUIPlugin;
import com.ti.common.project.ui.internal.CommonProjectUIPreferences;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The Build page, with the example's contribution on it.
 */
class BuildPreferencePageTest
{
	private PreferenceDialog dialog;
	private BuildPreferencePage page;
	private Combo cboVerbosity, cboEncoding;
	private Button chkProblemsView, chkExample;

	/**
	 * The combos are taken by position, verbosity first and encoding second, and the example's box
	 * is found by the start of its label.
	 */
	@BeforeEach
	void openPage()
	{
		dialog = PreferencesUtil.createPreferenceDialogOn(null, "com.ti.common.project.ui.preferences.BuildPreferencePage", null, null);
		dialog.setBlockOnOpen(false);
		dialog.open();
		page = (BuildPreferencePage)dialog.getSelectedPage();
		Control control = page.getControl();
		List<Combo> combos = find(control, Combo.class);
		cboVerbosity = combos.get(0);
		cboEncoding = combos.get(1);
		chkProblemsView = button(control, CommonProjectUIMessages.buildPreferencePage_autoShowProblemsView);
		chkExample = find(control, Button.class).stream().filter(b -> b.getText().startsWith("Keep the build logs")).findFirst().get();
	}

	@AfterEach
	void closeAndRestore()
	{
		// Restore Defaults alone only changes the controls, so performOk follows to store the
		// defaults as well.
		page.performDefaults();
		page.performOk();
		dialog.close();
	}

	/**
	 * The description of the selected level is the label that starts with "1. ".
	 */
	private String description()
	{
		return find(page.getControl(), Label.class).stream().filter(l -> l.getText().startsWith("1. "))
												   .findFirst().get().getText();
	}


	@Test
	void everyLevelHasItsOwnDescription()
	{
		Set<String> descriptions = new HashSet<String>();
		// Each level is selected and announced with a fired event so the page updates its
		// description, and the set holds each distinct text once.
		for (int i = 0; i < cboVerbosity.getItemCount(); i++)
		{
			cboVerbosity.select(i);
			fire(cboVerbosity, SWT.Selection);
			descriptions.add(description());
		}
		// Equal counts mean no two levels share a description and the combo lists every level
		// exactly once.
		assertEquals(BuildVerbosityPolicy.Level.values().length, descriptions.size());
		assertEquals(BuildVerbosityPolicy.Level.values().length, cboVerbosity.getItemCount());
	}


	@Test
	void okKeepsTheValuesAndRestoreDefaultsBringsBackTheDefaults()
	{
		assertEquals(BuildVerbosityPolicy.DEFAULT_LEVEL.toString(), cboVerbosity.getText());
		cboVerbosity.setText(BuildVerbosityPolicy.Level.VERBOSE.toString());
		cboEncoding.setText("utf-16le");
		chkProblemsView.setSelection(false);
		chkExample.setSelection(true);
		// setText and setSelection send no events, so performOk has to read the controls directly.
		assertTrue(page.performOk());

		assertEquals(BuildVerbosityPolicy.Level.VERBOSE, CommonProjectCorePreferences.getBuildVerbosityLevel());
		assertEquals(StandardCharsets.UTF_16LE, CommonProjectCorePreferences.getBuildConsoleEncoding());
		assertFalse(CommonProjectUIPreferences.getAutoShowProblemsView());
		assertTrue(CommonProjectUIPlugin.getDefault().getDialogSettings()
							.getBoolean(ExampleBuildPreferenceContribution.STG__KEEP_BUILD_LOGS));

		// A name that is no charset falls back to the default.
		cboEncoding.setText("no such charset");
		page.performOk();
		assertEquals(Charset.defaultCharset(), CommonProjectCorePreferences.getBuildConsoleEncoding());

		// Restore Defaults shows the defaults; only OK stores them.
		page.performDefaults();
		assertEquals(BuildVerbosityPolicy.DEFAULT_LEVEL.toString(), cboVerbosity.getText());
		assertTrue(chkProblemsView.getSelection());
		// The example's box is looked up again here instead of reusing the handle taken in setup.
		chkExample = find(page.getControl(), Button.class).stream().filter(b -> b.getText().startsWith("Keep the build logs")).findFirst().get();
		assertFalse(chkExample.getSelection());
		// The stored values stay at VERBOSE and false until performOk writes the defaults.
		assertEquals(BuildVerbosityPolicy.Level.VERBOSE, CommonProjectCorePreferences.getBuildVerbosityLevel());
		assertFalse(CommonProjectUIPreferences.getAutoShowProblemsView());
		page.performOk();
		assertEquals(BuildVerbosityPolicy.DEFAULT_LEVEL, CommonProjectCorePreferences.getBuildVerbosityLevel());
	}
}
