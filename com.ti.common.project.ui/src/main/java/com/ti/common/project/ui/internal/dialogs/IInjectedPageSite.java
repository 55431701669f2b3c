package com.ti.common.project.ui.internal.dialogs;

import com.ti.common.project.core.initializer.ProjectAttributes;

/**
 * The page or dialog that shows {@link IInjectedPage}s, each on a tab of its own.
 */
public interface IInjectedPageSite
{
	/**
	 * Shows a page on a new tab, and returns it.
	 */
	public IInjectedPage addInjectedPage(IInjectedPage page);

	public void removeInjectedPage(IInjectedPage page);

	/**
	 * Updates the site's message and buttons after a page's state changed.
	 */
	public void refreshSite();

	public void setIsDirty(boolean isDirty);

	/**
	 * Returns the attributes of the project shown, or null.
	 */
	public ProjectAttributes getProjectAttributes();
}
