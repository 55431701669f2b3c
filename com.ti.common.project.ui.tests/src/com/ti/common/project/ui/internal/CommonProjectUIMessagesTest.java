/*
 * Checks the UI plug-in's message bundles and its auto-show Problems view preference. The dialog
 * tokens must keep their leading space, every public static String in both message classes must
 * carry a value, and the preference must round-trip through the plug-in's preference node and
 * return to its default.
 */
package com.ti.common.project.ui.internal;

import static org.junit.jupiter.api.Assertions.*;

import com.ti.common.ui.internal.CommonUIMessages;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.jupiter.api.Test;

/**
 * The plug-in's messages and its own preferences.
 */
class CommonProjectUIMessagesTest
{
	@Test
	void quotedTokensKeepTheirSpacesWithoutTheQuotes()
	{
		assertEquals(" (editing)", CommonProjectUIMessages.productSelectionDialog_token_editing);
		assertEquals(" (unknown)", CommonProjectUIMessages.productSelectionDialog_token_unknown);
		assertEquals(" (unavailable)", CommonProjectUIMessages.productSelectionDialog_token_unavailable);
	}


	@Test
	void everyMessageHasAValue() throws Exception
	{
		for (Class<?> messages : new Class<?>[] { CommonProjectUIMessages.class, CommonUIMessages.class })
			for (Field field : messages.getFields())
				if (Modifier.isStatic(field.getModifiers()) && field.getType() == String.class)
				{
					String value = (String)field.get(null);
					// An unbound key is left null or given a placeholder starting with this text,
					// so either one fails, and the field name becomes the failure message.
					assertFalse(value == null || value.startsWith("NLS missing message"), field.getName());
				}
	}


	@Test
	void theProblemsViewPreferenceIsWrittenAndReadBack()
	{
		try
		{
			CommonProjectUIPreferences.setAutoShowProblemsView(false);
			assertFalse(CommonProjectUIPreferences.getAutoShowProblemsView());
			assertEquals("false", CommonProjectUIPlugin.getDefault().getPreferences()
									.get(CommonProjectUIPreferences.PREF__AUTO_SHOW_PROBLEMS_VIEW, null));
		}
		finally
		{
			// Passing null clears the stored value, and the assertion after the finally relies on
			// that to restore the default of true.
			CommonProjectUIPreferences.setAutoShowProblemsView(null);
		}
		assertTrue(CommonProjectUIPreferences.getAutoShowProblemsView());
	}
}
