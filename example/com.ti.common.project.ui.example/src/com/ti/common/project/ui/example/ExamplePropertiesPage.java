package com.ti.common.project.ui.example;

import com.ti.common.project.core.initializer.ProjectAttributes;
import com.ti.common.project.core.products.ProductReference;
import com.ti.common.project.core.util.CTIProjectCoreUtils;
import com.ti.common.project.ui.internal.properties.ConfigurationPropertiesPage;

import java.util.List;

import org.eclipse.core.resources.IProject;

/**
 * The smallest configuration properties page: the base page's tabs only.
 */
@SuppressWarnings("restriction")
public class ExamplePropertiesPage extends ConfigurationPropertiesPage
{
	/** The products chosen on the Products tab while this page is open; null until read. */
	List<ProductReference> products;


	public ExamplePropertiesPage(IProject project)
	{
		super(project);
	}


	@Override
	protected int getBaseNumberOfTabs()
	{
		return 0;
	}


	/**
	 * The project's attributes as stored with it, so that saving keeps the project.
	 */
	@Override
	public ProjectAttributes getProjectAttributes()
	{
		ProjectAttributes attributes = new ProjectAttributes();
		attributes.deviceFamily = CTIProjectCoreUtils.getToolChainPropertyProvider(project).getDeviceFamily();
		return attributes;
	}
}
