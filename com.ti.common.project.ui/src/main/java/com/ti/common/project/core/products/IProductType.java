package com.ti.common.project.core.products;

/**
 * A type of product. There is one instance for each type id, shared by all its products.
 */
public interface IProductType
{
	public String getId();
	public String getName();
}
