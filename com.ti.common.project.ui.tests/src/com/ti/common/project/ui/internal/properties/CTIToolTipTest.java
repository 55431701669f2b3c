/*
 * Shows a CTIToolTip over a label in a test shell and reads back the links and table items it puts
 * in its popup shell. The tooltip's text is parsed into an optional title before <BODY>, a body,
 * and items split on <ITEM>. A second test drives a CTIToolTipProvider on a table with synthetic
 * mouse events and checks that the row under the pointer supplies the tooltip.
 */
package com.ti.common.project.ui.internal.properties;

import static com.ti.common.project.ui.tests.UITestUtil.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The tooltip's title, text and items, as parsed from its text, and the row tooltips of a table.
 */
class CTIToolTipTest
{
	private Shell shell;

	@BeforeEach
	void openShell()
	{
		shell = new Shell();
		shell.setLayout(new FillLayout());
		shell.setSize(300, 200);
	}

	@AfterEach
	void closeShell()
	{
		shell.dispose();
	}

	/** Returns the texts of the links, then the items, of the tooltip shown over the shell. */
	private List<String> shown()
	{
		// The tooltip opens as a child shell of the test shell, and the newest one is last.
		Shell tip = shell.getShells()[shell.getShells().length - 1];
		List<String> texts = new ArrayList<String>();
		find(tip, Link.class).forEach(l -> texts.add(l.getText()));
		find(tip, Table.class).forEach(t -> Arrays.stream(t.getItems()).forEach(i -> texts.add("item:" + i.getText())));
		return texts;
	}

	/**
	 * The shell is opened before show so the tooltip has a visible control to sit over, and the
	 * tip and label are disposed even if reading fails.
	 */
	private List<String> show(String text)
	{
		Label label = new Label(shell, SWT.NONE);
		shell.open();
		CTIToolTip tip = new CTIToolTip(label, text);
		tip.show();
		try
		{
			return shown();
		}
		finally
		{
			tip.dispose();
			label.dispose();
		}
	}


	@Test
	void textBeforeBodyIsTheTitleAndItemsFollowTheText()
	{
		// "Pins" before <BODY> becomes the title and " Select one" the text, both trimmed. The
		// items A, B, A and a blank are trimmed, the repeated A and the empty one are dropped,
		// leaving A and B.
		assertEquals(List.of("Pins", "Select one", "item:A", "item:B"), show("Pins <BODY> Select one<ITEM>A<ITEM> B<ITEM>A<ITEM> "));
		assertEquals(List.of("Choose:", "item:X"), show("Choose:<ITEM>X"));
		// Text that starts with <ITEM> gives no link at all, only the item.
		assertEquals(List.of("item:only"), show("<ITEM>only"));
		assertEquals(List.of("plain"), show("plain"));
	}


	@Test
	void tableRowsShowTheirOwnTooltip()
	{
		Table table = new Table(shell, SWT.NONE);
		for (String location : new String[] { "/a", "/b" })
			new TableItem(table, SWT.NONE).setText(location);
		shell.open();
		new CTIToolTipProvider(table)
		{
			@Override
			protected void updateToolTipContent(Item item)
			{
				setToolTipText("at " + item.getText());
			}
		};

		// A move two pixels inside the second row's first cell, followed by a hover, makes the
		// provider ask that row for its text.
		Rectangle row = table.getItem(1).getBounds(0);
		Event move = new Event();
		move.x = row.x + 2;
		move.y = row.y + 2;
		table.notifyListeners(SWT.MouseMove, move);
		table.notifyListeners(SWT.MouseHover, new Event());
		assertEquals(List.of("at /b"), shown());
	}
}
