package com.ti.common.project.core.products;

import com.ti.common.project.core.Version;

/**
 * Refers to a product by type id and version, whether or not such a product is discovered.
 */
@SuppressWarnings("nls")


public class ProductReference
{
	public final String typeId;
	public final Version version;
	private final String typeName;


	//-------------------------------------------------------------------------------------------


	public ProductReference(IProduct product)
	{
		this(product.getType().getId(), product.getVersion(), product.getType().getName());
	}


	public ProductReference(String typeId, Version version, String typeName)
	{
		this.typeId = typeId;
		this.version = version;
		this.typeName = typeName;
	}


	//-------------------------------------------------------------------------------------------


	/**
	 * Returns the discovered type with this reference's type id, or null.
	 */
	public IProductType getType()
	{
		return ProductDiscoveryManager.INSTANCE.getProductType(typeId);
	}


	/**
	 * Returns the discovered product of this type and version, or null.
	 */
	public IProduct getProduct()
	{
		IProductType type = getType();
		if (type != null)
			for (IProduct product : ProductDiscoveryManager.INSTANCE.getProducts(type))
				if (product.getVersion().equals(version))
					return product;
		return null;
	}


	/**
	 * Returns the discovered type's name, or the name known when the reference was made.
	 */
	public String getProductTypeDisplayName()
	{
		IProductType type = getType();
		return type != null ? type.getName() : typeName;
	}


	@Override
	public String toString()
	{
		return getProductTypeDisplayName() + " v" + version.toDisplayString();
	}
}
