/*
 * Shows the details of one product in a resizable, read-only text area that opens at 900 by 700
 * pixels and has no Cancel button. createDialogArea calls listProductDetails once to build the
 * whole text. That method writes a header with the product's type name and version, then the basic
 * details, then the error or, if there is none, the warning. After that it writes three titled
 * groups taken from the product's details provider. printGroupTitle, the two printAttribute
 * overloads and toDisplayString all append to one shared StringBuilder and pad names and values
 * into fixed-width columns.
 */
package com.ti.common.project.ui.internal.dialogs;

import com.ti.common.project.core.Version;
import com.ti.common.project.core.products.IProduct;
import com.ti.common.project.core.products.ProductReference;
import com.ti.common.project.ui.internal.CommonProjectUIMessages;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * This feature allows the user to drill down into the details of selected Products.
 * The details dialog is modal (that is, it returns only after the users closes it) and
 * uses a read-only text widget to display the details.
 */
@SuppressWarnings("nls")


public class ProductDetailsDialog extends Dialog
{
	/**
	 * The product to display
	 */
	private final IProduct product;
    /**
     * Created in createDialogArea and null until then.
     */
    private Text txtDetails;


    //-------------------------------------------------------------------------------------------


    /**
     * Creates an instance of a product details dialog box given a parent shell and the
     * product to display.
     *
     * @param parentShell the parent shell.
     * @param product   the selected product.
     */
    public ProductDetailsDialog(Shell parentShell, IProduct product)
    {
        super(parentShell);
        this.product = product;
    }


    //-------------------------------------------------------------------------------------------


	/**
     * @see org.eclipse.jface.dialogs.Dialog#configureShell(org.eclipse.swt.widgets.Shell)
     */
    @Override
    protected void configureShell(Shell newShell)
    {
      super.configureShell(newShell);
      newShell.setText(CommonProjectUIMessages.productDetailsDialog_title);
    }


    //-------------------------------------------------------------------------------------------


    /**
     * @see org.eclipse.jface.dialogs.Dialog#getInitialSize()
     */
    @Override
    protected Point getInitialSize()
    {
    	// A fixed starting size that does not depend on how long the text is; because the dialog
    	// is resizable, the user can still enlarge it.
    	return new Point(900, 700);
    }


    //-------------------------------------------------------------------------------------------


    /**
     * @see org.eclipse.jface.dialogs.Dialog#isResizable()
     */
    @Override
    protected boolean isResizable()
    {
    	return true;
    }


    //-------------------------------------------------------------------------------------------


    /**
     * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected Control createDialogArea(Composite parent)
    {
    	Composite dialogArea = (Composite)super.createDialogArea(parent);

    	// There is no SWT.WRAP, so long lines scroll sideways instead of wrapping, which keeps the
    	// padded columns aligned.
    	txtDetails = new Text(dialogArea, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
    	txtDetails.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    	// The text is built only once, when the dialog opens, so later changes to the product do
    	// not show up in it.
    	txtDetails.setText(listProductDetails(product));
    	// The columns are aligned by counting characters, so they line up only when this font has
    	// fixed-width characters.
    	txtDetails.setFont(JFaceResources.getTextFont());
    	txtDetails.setBackground(getShell().getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));

    	txtDetails.setEditable(false);
    	// Clears any selection, so no text appears highlighted when the dialog first opens.
    	txtDetails.clearSelection();

    	return dialogArea;
    }


    //-------------------------------------------------------------------------------------------


    /**
     * @see org.eclipse.jface.dialogs.Dialog#createButton(org.eclipse.swt.widgets.Composite, int,
     *      java.lang.String, boolean)
     */
    @Override
    protected Button createButton(Composite parent, int id, String label, boolean defaultButton)
    {
    	// Returns null instead of creating Cancel, which leaves OK as the only button in the
    	// button bar; every other id is handled by the base class.
    	if (id == IDialogConstants.CANCEL_ID)
    		return null;
    	else
    		return super.createButton(parent, id, label, defaultButton);
    }


    //-------------------------------------------------------------------------------------------


    /**
     * Returns a formatted string with the complete details of the specified product.
     */
    private String listProductDetails(IProduct product)
    {
    	StringBuilder sb = new StringBuilder();
    	// The provider supplies four maps, and each map is printed in its own iteration order.
    	IProduct.IDetailsProvider detailsProvider = product.getDetailsProvider();

    	// The header line reads, for example, "Name v1.2", followed by one blank line.
    	sb.append(product.getType().getName() + " v" + product.getVersion().toDisplayString() + "\n\n");

        for (Map.Entry<String,Object> e : detailsProvider.getBasicDetails().entrySet())
        	printAttribute(e.getKey(), e.getValue(), sb);

        // An error takes precedence over a warning, so at most one of the two sections is printed.
        String error = product.getError();
        if (error != null)
        {
        	printGroupTitle(CommonProjectUIMessages.productDetailsDialog_lbl_error, sb);
        	printAttribute(error, sb);
        }
        else
        {
        	String warning = product.getWarning();
        	if (warning != null)
            {
            	printGroupTitle(CommonProjectUIMessages.productDetailsDialog_lbl_warning, sb);
            	printAttribute(warning, sb);
            }
        }

        // This heading and the two after it are printed even when their map is empty, so all three
        // group titles always appear.
        printGroupTitle(CommonProjectUIMessages.productDetailsDialog_lbl_declaredVariables, sb);
        for (Map.Entry<String,Object> e : detailsProvider.getDeclaredVariables().entrySet())
            printAttribute(e.getKey(), e.getValue(), sb);

        printGroupTitle(CommonProjectUIMessages.productDetailsDialog_lbl_fileSystemLayout, sb);
        for (Map.Entry<String,Object> e : detailsProvider.getFileSystemLayout().entrySet())
            printAttribute(e.getKey(), e.getValue(), sb);

        printGroupTitle(CommonProjectUIMessages.productDetailsDialog_lbl_buildTimeContributions, sb);
        for (Map.Entry<String,Object> e : detailsProvider.getBuildTimeContributions().entrySet())
            printAttribute(e.getKey(), e.getValue(), sb);

    	return sb.toString();
    }


    private static void printGroupTitle(String s, StringBuilder sb)
    {
    	// Strips every trailing newline first, so each heading is preceded by exactly two blank
    	// lines, however the previous section ended.
    	while (sb.length() > 0 && sb.charAt(sb.length()-1) == '\n')
    		sb.setLength(sb.length()-1);
    	sb.append(String.format("\n\n\n*** %1$s\n\n", s));
    }

    private static void printAttribute(Object value, StringBuilder sb)
    {
        // The format pads one space to width 4 and then adds another space, so each value starts
        // after five spaces of indentation.
        sb.append(String.format("%1$4s %2$s\n", ' ', toDisplayString(value)));
    }

    /**
     * A null value is printed as the "none" text. A Collection or Map is printed with its name on
     * one line and its items on the lines below it; any other value goes on the same line as its
     * name.
     */
    private static void printAttribute(String name, Object value, StringBuilder sb)
    {
    	if (value == null)
    		value = CommonProjectUIMessages.productDetailsDialog_str_none;

    	if (value instanceof Collection)
    	{
    		@SuppressWarnings("unchecked")
			Collection<Object> collection = (Collection<Object>)value;

        	// The name plus its colon is left-justified in 27 columns after the five-space indent,
        	// so values start after 33 characters. Names longer than that are not cut off; they
        	// push the value further to the right.
        	sb.append(String.format("%1$4s %2$-27s",  ' ', name + ':'));
        	// An empty collection prints the "none" text on the name's own line instead of an
        	// empty list.
        	if (!collection.isEmpty())
        	{
            	sb.append("\n");
                Iterator<Object> i = collection.iterator();
                while (i.hasNext())
                {
                	Object o = i.next();
                	// Pads one space to a width of 9 and then adds another space, so each item
                	// starts ten spaces in, one item per line.
                	sb.append(String.format("%1$-9s %2$s\n", ' ', toDisplayString(o)));
                }
        	}
        	else
        		sb.append(String.format(" %1$s", CommonProjectUIMessages.productDetailsDialog_str_none));
        	// This newline ends the name line when the collection is empty; after a list, it adds
        	// a blank line.
        	sb.append("\n");
    	}
    	else if (value instanceof Map)
    	{
    		@SuppressWarnings("unchecked")
			Map<String,Object> map = (Map<String,Object>)value;

        	sb.append(String.format("%1$4s %2$-27s",  ' ', name + ':'));
        	if (!map.isEmpty())
        	{
        		sb.append("\n");
        		for (Map.Entry<String, ?> e : map.entrySet())
        		{
        			// Each map entry is printed as its key, two spaces, and then its value in
        			// brackets, indented ten spaces.
        			String formatted = String.format("%1$-9s %2$s  [%3$s]\n",
        											 ' ', e.getKey(), toDisplayString(e.getValue()));
        			sb.append(formatted);
        		}
        	}
        	else
        		sb.append(String.format(" %1$s", CommonProjectUIMessages.productDetailsDialog_str_none));
        	sb.append("\n");
    	}
    	else
    	{
            // A scalar value shares the line with its padded name.
            sb.append(String.format("%1$4s %2$-27s %3$s\n",  ' ', name+':', toDisplayString(value)));
    	}
    }

    private static String toDisplayString(Object o)
    {
    	// Starts with the "none" text, so a null value, or an empty IPath, falls through and is
    	// shown as "none" rather than as an empty string.
    	String s = CommonProjectUIMessages.productDetailsDialog_str_none;
    	if (o instanceof Version)
    		s = ((Version)o).toDisplayString();
    	else if (o instanceof ProductReference)
        {
    		// A product reference is shown as its own text, followed in brackets by the referenced
    		// product's location, or by the "not installed" text when getProduct returns null.
    		s = o.toString();
    		IProduct product = ((ProductReference)o).getProduct();
    		if (product != null)
    			s = s + String.format("  [%1$s]", product.getLocation());
    		else
    			s = s + String.format("  [%1$s]", CommonProjectUIMessages.productDetailsDialog_str_notInstalled);
        }
    	else if (o instanceof IPath && ((IPath)o).isEmpty())
    		s = CommonProjectUIMessages.productDetailsDialog_str_none;
    	else if (o != null)
    		s = o.toString();

    	return s;
    }
}
