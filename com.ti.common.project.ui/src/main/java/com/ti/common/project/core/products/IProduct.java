package com.ti.common.project.core.products;

import com.ti.common.project.core.Version;

import java.util.Map;

import org.eclipse.core.runtime.IPath;

/**
 * A product discovered in a folder that holds a product descriptor.
 */
public interface IProduct
{
	/**
	 * Everything a product declares, for display. Each map keeps the order to show.
	 */
	public interface IDetailsProvider
	{
		/** Type id, type name, version, location, required products, whether to install. */
		public Map<String,Object> getBasicDetails();
		/** Variable name to value. */
		public Map<String,Object> getDeclaredVariables();
		/** Layout name to absolute path. */
		public Map<String,Object> getFileSystemLayout();
		/** Contribution name to a value or a list of values. */
		public Map<String,Object> getBuildTimeContributions();
	}


	//-------------------------------------------------------------------------------------------


	public IProductType getType();
	public Version getVersion();
	public IPath getLocation();

	/**
	 * Returns what is wrong with the product's descriptor, or null.
	 */
	public String getError();

	/**
	 * Returns a required product that is not discovered or a missing layout folder, or null.
	 */
	public String getWarning();

	public IDetailsProvider getDetailsProvider();

	/**
	 * Returns whether the product must be installed into the IDE.
	 */
	public boolean requiresInstallation();
}
