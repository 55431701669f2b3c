package com.ti.common.project.ui.tests;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;

/**
 * Helpers of the tests: finding widgets, driving them and making product folders.
 */
public class UITestUtil
{
	/** Runs the events waiting on the UI thread, such as the page updates posted by asyncExec. */
	public static void processEvents()
	{
		Display display = Display.getCurrent();
		while (display.readAndDispatch())
		{
		}
	}

	/** Returns the controls of a type under a control, in creation order. */
	public static <T> List<T> find(Control root, Class<T> type)
	{
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root))
			found.add(type.cast(root));
		if (root instanceof Composite)
			for (Control child : ((Composite)root).getChildren())
				found.addAll(find(child, type));
		return found;
	}

	/** Returns the button with this label, mnemonics aside. */
	public static Button button(Control root, String label)
	{
		for (Button button : find(root, Button.class))
			if (button.getText().replace("&", "").equals(label.replace("&", "")))
				return button;
		throw new AssertionError("No button " + label);
	}

	/** Sends the event a control sends when the user uses it. */
	public static void fire(Control control, int eventType)
	{
		control.notifyListeners(eventType, new Event());
	}

	/** Presses a button. */
	public static void press(Button button)
	{
		fire(button, SWT.Selection);
	}

	/**
	 * Runs an action on the next shell that opens, as soon as it shows; for modal dialogs, which
	 * block until closed.
	 */
	public static void onNextShell(Consumer<Shell> action)
	{
		Display display = Display.getCurrent();
		List<Shell> before = List.of(display.getShells());
		display.timerExec(200, new Runnable()
		{
			@Override
			public void run()
			{
				for (Shell shell : display.getShells())
					if (!before.contains(shell) && shell.isVisible())
					{
						action.accept(shell);
						return;
					}
				display.timerExec(200, this);
			}
		});
	}

	/** Makes a folder holding a product descriptor of these lines. */
	public static Path product(Path parent, String folder, String... lines) throws IOException
	{
		Path dir = Files.createDirectories(parent.resolve(folder));
		Files.write(dir.resolve("product.properties"), List.of(lines));
		return dir;
	}
}
