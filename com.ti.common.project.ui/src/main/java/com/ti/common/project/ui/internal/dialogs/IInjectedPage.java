package com.ti.common.project.ui.internal.dialogs;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * An injected page is "injected" by a client into a dialog in order to implement a client
 * specific project settings page for controlling a specific product.
 */
@SuppressWarnings("nls")


public interface IInjectedPage
{
	/**
	 * Accessors
	 */
	public String getId();
	public String getName();
	public String getShortName();
	/**
	 * The returned image is only for display. Releasing resources the page allocated is the job of
	 * dispose().
	 */
	public Image  getImage();
	public String getDescription();


	//-------------------------------------------------------------------------------------------


	/**
	 * Dispose injected page and release any allocated resources.
	 */
	public void dispose();


	//-------------------------------------------------------------------------------------------


	/**
	 * Create the page controls for this injected page by parenting them in the provided
	 * composite.
	 *
	 * @param parent the parent composite in which to create page controls.
	 *
	 * @return the top-most control which was created.
	 */
	public Control createControls(Composite parent);


	//-------------------------------------------------------------------------------------------


	/**
	 * Initialize data structures displayed on this page by the injected page controls.
	 */
	public void initializeControls();


	//-------------------------------------------------------------------------------------------


	/**
	 * Actions to perform on this page when it is made visible or becomes invisible.
	 *
	 * @param visible - true for visible, false for invisible.
	 */
	public void setVisible(boolean visible);


	//-------------------------------------------------------------------------------------------


	/**
	 * Returns whether the injected page is in a valid state to run a Finish operation.
	 */
	public boolean isPageComplete();


	//-------------------------------------------------------------------------------------------


	/**
	 * Get error message for display when the current page is in a state that prevents page
	 * completion.
	 *
	 * @return the error message
	 */
	public String getErrorMessage();


	//-------------------------------------------------------------------------------------------


	/**
	 * Get warning message for display. Message can be retrieved even if page is in complete
	 * state, i.e., isPageComplete() returns true.
	 *
	 * @return the warning message
	 */
	public String getWarningMessage();
}
