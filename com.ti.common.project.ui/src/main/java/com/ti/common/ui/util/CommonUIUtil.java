package com.ti.common.ui.util;

import com.ti.common.ui.internal.CommonUIMessages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Helpers shared by the pages and dialogs of the common plug-ins.
 */
public class CommonUIUtil
{
	/**
	 * A label provider for viewers that takes the styled text, image and tooltip of each element
	 * from its delegate.
	 */
	public static class StyledLabelProvider extends StyledCellLabelProvider
	{
		/**
		 * Says how each element looks.
		 */
		public static abstract class AStyledLabelProviderDelegate
		{
			/** Returns the element's styled text, or null for none. */
			public abstract StyledString getStyledText(Object element);
			/** Returns the element's image, or null for none. */
			public abstract Image getImage(Object element);
			/** Returns the element's tooltip, or null for none. */
			public abstract String getTooltipText(Object element);
		}


		private final AStyledLabelProviderDelegate delegate;


		public StyledLabelProvider(AStyledLabelProviderDelegate delegate)
		{
			this.delegate = delegate;
		}


		@Override
		public void update(ViewerCell cell)
		{
			StyledString text = delegate.getStyledText(cell.getElement());
			if (text == null)
				text = new StyledString();
			cell.setText(text.getString());
			cell.setStyleRanges(text.getStyleRanges());
			cell.setImage(delegate.getImage(cell.getElement()));
			super.update(cell);
		}


		@Override
		public String getToolTipText(Object element)
		{
			return delegate.getTooltipText(element);
		}
	}


	//-------------------------------------------------------------------------------------------


	/**
	 * Creates an empty row of a few pixels across all the columns of a grid layout.
	 */
	public static Label createSpace(Composite parent)
	{
		Label space = new Label(parent, SWT.NONE);
		int columns = parent.getLayout() instanceof GridLayout ? ((GridLayout)parent.getLayout()).numColumns : 1;
		GridData gd = new GridData(SWT.FILL, SWT.TOP, true, false, columns, 1);
		gd.heightHint = 4;
		space.setLayoutData(gd);
		return space;
	}


	/**
	 * Returns a width for a button that fits its text and is no narrower than a dialog's standard
	 * button.
	 */
	public static int computeWidthHint(Button button)
	{
		GC gc = new GC(button);
		try
		{
			gc.setFont(button.getFont());
			FontMetrics fontMetrics = gc.getFontMetrics();
			int standardWidth = Dialog.convertHorizontalDLUsToPixels(fontMetrics, IDialogConstants.BUTTON_WIDTH);
			return Math.max(standardWidth, button.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x);
		}
		finally
		{
			gc.dispose();
		}
	}


	/**
	 * Returns the active shell, or the active workbench window's shell when no shell is active.
	 */
	public static Shell getActiveShell()
	{
		Shell shell = Display.getDefault().getActiveShell();
		if (shell == null)
		{
			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			if (window != null)
				shell = window.getShell();
		}
		return shell;
	}


	/**
	 * Asks the user whether to restart the IDE now, and restarts it on yes.
	 *
	 * @param isRestartNeeded whether changes take effect only after the restart, rather than being
	 *        better after it.
	 */
	public static void requestRestart(Shell shell, boolean isRestartNeeded)
	{
		String message = isRestartNeeded ? CommonUIMessages.restartDialog_msg_needed
										 : CommonUIMessages.restartDialog_msg_recommended;
		if (MessageDialog.openQuestion(shell, CommonUIMessages.restartDialog_title, message))
			PlatformUI.getWorkbench().restart();
	}


	/**
	 * Lays a composite out again, and has its parents laid out again at the next chance, so that
	 * changed sizes show. Nothing is done for null, as for a page whose control is not set yet.
	 */
	public static void repack(Composite composite)
	{
		if (composite == null || composite.isDisposed())
			return;
		composite.layout(true, true);
		composite.requestLayout();
	}


	/**
	 * Gives a control grid data that fills the cell, grabbing the extra room as asked, and returns
	 * it for further hints.
	 */
	public static GridData createGridData(Control control, boolean grabHorizontal, boolean grabVertical)
	{
		GridData gd = new GridData(SWT.FILL, grabVertical ? SWT.FILL : SWT.TOP, grabHorizontal, grabVertical);
		control.setLayoutData(gd);
		return gd;
	}
}
