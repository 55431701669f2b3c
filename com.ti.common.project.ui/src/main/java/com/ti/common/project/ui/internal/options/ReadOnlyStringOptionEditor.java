/*
 * Build option editor that shows an option's string value in a text field the user cannot edit.
 * init binds the field editor to the preference name and the option's label, builds its controls,
 * and attaches the option's tooltip to both the text and the label. doFillIntoGrid turns editing
 * off right after the text field is laid out.
 */
package com.ti.common.project.ui.internal.options;

import com.ti.common.project.ui.internal.properties.CTIToolTipProvider;

import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.ui.properties.ICustomBuildOptionEditor;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A custom editor extending StringFieldEditor to provide a simple text-field
 *  style non-editable option on the properties page.
 */
@SuppressWarnings({ "restriction" })
public class ReadOnlyStringOptionEditor extends StringFieldEditor implements ICustomBuildOptionEditor
{

	@Override
	public boolean init(IOption option, String extraArgument, String preferenceName, Composite parent) 
	{
		init(preferenceName, option.getName());
		createControl(parent);
		new CTIToolTipProvider(getTextControl(), option.getToolTip());
		new CTIToolTipProvider(getLabelControl(), option.getToolTip());
		return true;
	}

	/**
	 *  no tooltips
	 */
	@Override
	public Control[] getToolTipSources() {
		return null;
	}

	@Override
	protected void doFillIntoGrid(Composite parent, int numColumns) {
		super.doFillIntoGrid(parent, numColumns);
		// The text control exists only after super.doFillIntoGrid has created it, so editing is
		// turned off here.
		getTextControl().setEditable(false);
	}
}
