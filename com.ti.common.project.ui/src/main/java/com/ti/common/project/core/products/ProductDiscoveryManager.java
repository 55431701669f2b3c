package com.ti.common.project.core.products;

import com.ti.common.project.core.Version;
import com.ti.common.project.core.internal.CommonProjectCorePreferences;
import com.ti.common.project.core.internal.tools.ADiscoveryManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;

/**
 * Discovers the products in the folders of the discovery path, and installs and uninstalls them.
 * <p>
 * A product is a folder holding a descriptor named {@value #DESCRIPTOR_FILE_NAME}, in the format
 * of a Java properties file:
 * <pre>
 * type.id=com.example.compiler
 * type.name=Example Compiler
 * version=5.2.1.beta
 * requiresInstallation=false
 * requires.&lt;type id&gt;=&lt;version&gt;
 * variable.&lt;name&gt;=&lt;value&gt;
 * layout.&lt;name&gt;=&lt;folder relative to the product&gt;
 * contribution.&lt;name&gt;=&lt;value, or values separated by commas&gt;
 * </pre>
 * Installing into the IDE is not done by provisioning it: the manager keeps a record of each
 * installed product in the core preferences, and that record stands for the installation.
 */
@SuppressWarnings("nls")


public class ProductDiscoveryManager extends ADiscoveryManager
{
	public static final ProductDiscoveryManager INSTANCE = new ProductDiscoveryManager();

	public static final String DESCRIPTOR_FILE_NAME = "product.properties";

	private static final String PREF__INSTALLED_PRODUCTS = "products.INSTALLED";
	private static final String PLUGIN_ID = "com.ti.common.project.ui";

	/** One type instance per type id, kept across refreshes. */
	private final Map<String, ProductType> types = new HashMap<String, ProductType>();
	/** The products found in each scanned folder of the path. */
	private final Map<IPath, List<Product>> scannedFolders = new HashMap<IPath, List<Product>>();
	/** The products of the active folders. */
	private List<Product> products = new ArrayList<Product>();
	private boolean isDiscoveryStarted;


	//-------------------------------------------------------------------------------------------


	private static class ProductType implements IProductType
	{
		private final String id;
		private String name;

		ProductType(String id, String name)
		{
			this.id = id;
			this.name = name;
		}

		@Override public String getId() { return id; }
		@Override public String getName() { return name; }
		@Override public String toString() { return name; }
	}


	private class Product implements IProduct, IProduct.IDetailsProvider
	{
		private final IPath location;
		private ProductType type;
		private Version version = new Version(0, 0, 0, null);
		private boolean requiresInstallation;
		private String error;
		private final List<ProductReference> requiredProducts = new ArrayList<ProductReference>();
		private final Map<String,Object> variables = new TreeMap<String,Object>();
		private final Map<String,Object> layout = new TreeMap<String,Object>();
		private final Map<String,Object> contributions = new TreeMap<String,Object>();

		Product(IPath location)
		{
			this.location = location;
		}

		@Override public IProductType getType() { return type; }
		@Override public Version getVersion() { return version; }
		@Override public IPath getLocation() { return location; }
		@Override public String getError() { return error; }
		@Override public IDetailsProvider getDetailsProvider() { return this; }
		@Override public boolean requiresInstallation() { return requiresInstallation; }
		@Override public Map<String,Object> getDeclaredVariables() { return variables; }
		@Override public Map<String,Object> getFileSystemLayout() { return layout; }
		@Override public Map<String,Object> getBuildTimeContributions() { return contributions; }

		@Override
		public String getWarning()
		{
			for (ProductReference required : requiredProducts)
				if (required.getProduct() == null)
					return "Requires " + required + ", which is not discovered";
			for (Map.Entry<String,Object> e : layout.entrySet())
				if (!((IPath)e.getValue()).toFile().isDirectory())
					return "The folder of '" + e.getKey() + "' does not exist: " + e.getValue();
			return null;
		}

		@Override
		public Map<String,Object> getBasicDetails()
		{
			Map<String,Object> details = new LinkedHashMap<String,Object>();
			details.put("Type id", type.getId());
			details.put("Type name", type.getName());
			details.put("Version", version);
			details.put("Location", location);
			details.put("Required products", requiredProducts);
			details.put("Requires installation", requiresInstallation ? "yes" : "no");
			return details;
		}

		@Override
		public String toString()
		{
			return type.getName() + " v" + version.toDisplayString() + " [" + location + "]";
		}
	}


	//-------------------------------------------------------------------------------------------


	protected ProductDiscoveryManager()
	{
	}


	@Override
	protected String getPreferenceKeyPrefix()
	{
		return "products.";
	}


	/**
	 * The default path is the folder <code>ti</code> in the user's home.
	 */
	@Override
	public Set<IPath> getDefaultDiscoveryPath()
	{
		return Collections.singleton(new Path(System.getProperty("user.home")).append("ti"));
	}


	//-------------------------------------------------------------------------------------------


	/**
	 * Returns the types of the discovered products, in display-name order.
	 */
	public Set<IProductType> getProductTypes()
	{
		Set<IProductType> result = new TreeSet<IProductType>(
			Comparator.comparing(IProductType::getName).thenComparing(IProductType::getId));
		for (Product product : getProductList())
			result.add(product.type);
		return new LinkedHashSet<IProductType>(result);
	}


	/**
	 * Returns the discovered type with this id, or null.
	 */
	public IProductType getProductType(String id)
	{
		for (IProductType type : getProductTypes())
			if (type.getId().equals(id))
				return type;
		return null;
	}


	/**
	 * Returns the discovered products of a type, newest version first.
	 */
	public List<IProduct> getProducts(IProductType type)
	{
		List<IProduct> result = new ArrayList<IProduct>();
		for (Product product : getProductList())
			if (product.type == type)
				result.add(product);
		result.sort(Comparator.comparing(IProduct::getVersion).reversed());
		return result;
	}


	/**
	 * Returns the products of the active folders. When autodiscovery is on, the first call of a
	 * session discovers them.
	 */
	private List<Product> getProductList()
	{
		boolean discoverNow;
		synchronized (this)
		{
			discoverNow = !isDiscoveryStarted && CommonProjectCorePreferences.isAutodiscoveryEnabled();
			isDiscoveryStarted = true;
		}
		if (discoverNow)
			refresh(null);
		synchronized (this)
		{
			return products;
		}
	}


	//-------------------------------------------------------------------------------------------


	@Override
	protected void discover(List<IPath> activeFolders, boolean rescan, IProgressMonitor monitor)
	{
		synchronized (this)
		{
			isDiscoveryStarted = true;
			if (rescan)
				scannedFolders.clear();
			List<Product> found = new ArrayList<Product>();
			for (IPath folder : activeFolders)
			{
				List<Product> inFolder = scannedFolders.get(folder);
				if (inFolder == null)
					scannedFolders.put(folder, inFolder = scan(folder));
				found.addAll(inFolder);
			}
			products = found;
		}
	}


	/**
	 * Reads the descriptors in a folder and in its direct subfolders.
	 */
	private List<Product> scan(IPath folder)
	{
		List<Product> found = new ArrayList<Product>();
		File dir = folder.toFile();
		if (new File(dir, DESCRIPTOR_FILE_NAME).isFile())
			found.add(read(folder));
		File[] children = dir.listFiles();
		if (children != null)
		{
			Arrays.sort(children);
			for (File child : children)
				if (new File(child, DESCRIPTOR_FILE_NAME).isFile())
					found.add(read(folder.append(child.getName())));
		}
		return found;
	}


	/**
	 * Reads a product's descriptor. A descriptor that can't be read, or lacks a type id or a valid
	 * version, still gives a product, whose error says what is wrong; without a type id, the
	 * folder's name stands for the type.
	 */
	private Product read(IPath location)
	{
		Product product = new Product(location);
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(location.append(DESCRIPTOR_FILE_NAME).toFile()))
		{
			p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		}
		catch (Exception e)
		{
			product.error = "The product descriptor can't be read: " + e.getMessage();
		}

		String typeId = p.getProperty("type.id", "").trim();
		if (typeId.isEmpty())
		{
			typeId = location.lastSegment();
			if (product.error == null)
				product.error = "The product descriptor declares no type id";
		}
		product.type = getType(typeId, p.getProperty("type.name", typeId).trim());
		try
		{
			product.version = Version.parse(p.getProperty("version"));
		}
		catch (IllegalArgumentException e)
		{
			if (product.error == null)
				product.error = "The product descriptor declares no valid version: " + e.getMessage();
		}
		product.requiresInstallation = Boolean.parseBoolean(p.getProperty("requiresInstallation", "false").trim());

		for (String key : new TreeSet<String>(p.stringPropertyNames()))
		{
			String value = p.getProperty(key).trim();
			if (key.startsWith("requires."))
			{
				String requiredId = key.substring(9);
				ProductType requiredType = types.get(requiredId);
				try
				{
					product.requiredProducts.add(new ProductReference(requiredId, Version.parse(value),
						requiredType != null ? requiredType.getName() : requiredId));
				}
				catch (IllegalArgumentException e)
				{
					if (product.error == null)
						product.error = "The required product " + requiredId + " has no valid version: " + e.getMessage();
				}
			}
			else if (key.startsWith("variable."))
				product.variables.put(key.substring(9), value);
			else if (key.startsWith("layout."))
				product.layout.put(key.substring(7), location.append(value));
			else if (key.startsWith("contribution."))
			{
				List<String> values = new ArrayList<String>();
				for (String v : value.split(","))
					values.add(v.trim());
				product.contributions.put(key.substring(13), values.size() == 1 ? values.get(0) : values);
			}
		}
		return product;
	}


	/**
	 * Returns the one type instance for an id; a later name replaces an earlier one.
	 */
	private ProductType getType(String id, String name)
	{
		ProductType type = types.get(id);
		if (type == null)
			types.put(id, type = new ProductType(id, name));
		else
			type.name = name;
		return type;
	}


	//-------------------------------------------------------------------------------------------


	/**
	 * Installs the product in a folder: the folder joins the discovery path unless an entry covers
	 * it, and a product that must be installed into the IDE is recorded as installed.
	 *
	 * @return true when the IDE must restart for the product to take effect.
	 * @throws CoreException when the folder holds no product.
	 */
	public boolean install(IPath folder, IProgressMonitor monitor) throws CoreException
	{
		if (!folder.append(DESCRIPTOR_FILE_NAME).toFile().isFile())
			throw new CoreException(new Status(IStatus.ERROR, PLUGIN_ID,
				"No product found in " + folder.toOSString() + ": it holds no " + DESCRIPTOR_FILE_NAME));

		boolean isCovered = false;
		for (PathEntry entry : getDiscoveryPath())
			isCovered |= entry.path.equals(folder) || entry.path.equals(folder.removeLastSegments(1));
		if (!isCovered)
			addToDiscoveryPath(Collections.singleton(folder), monitor);

		Product product;
		synchronized (this)
		{
			product = read(folder);
		}
		boolean restart = false;
		if (product.requiresInstallation && product.error == null)
			restart = record(product.location, true);
		// A folder that the path covered was scanned before the product was there: scan again.
		rediscover(monitor, false);
		return restart;
	}


	/**
	 * Removes the installation records of these products.
	 *
	 * @return true when any was removed, so that the IDE must restart.
	 */
	public boolean uninstall(Set<IProduct> productsToUninstall, IProgressMonitor monitor) throws CoreException
	{
		boolean restart = false;
		for (IProduct product : productsToUninstall)
			restart |= record(product.getLocation(), false);
		refresh(monitor);
		return restart;
	}


	@Override
	protected void installDiscovered(IProgressMonitor monitor)
	{
		for (Product product : getUninstalledProducts())
			record(product.location, true);
	}


	@Override
	public boolean isRestartRecommended()
	{
		return !getUninstalledProducts().isEmpty();
	}


	private synchronized List<Product> getUninstalledProducts()
	{
		List<Product> result = new ArrayList<Product>();
		Set<String> records = getInstallRecords();
		for (Product product : products)
			if (product.requiresInstallation && product.error == null && !records.contains(product.location.toString()))
				result.add(product);
		return result;
	}


	private static Set<String> getInstallRecords()
	{
		Set<String> records = new LinkedHashSet<String>();
		String stored = CommonProjectCorePreferences.get(PREF__INSTALLED_PRODUCTS);
		if (stored != null)
			for (String line : stored.split("\n"))
				if (!line.isEmpty())
					records.add(line);
		return records;
	}


	/**
	 * Adds or removes the installation record of the product at a location.
	 *
	 * @return true when the records changed.
	 */
	private synchronized boolean record(IPath location, boolean installed)
	{
		Set<String> records = getInstallRecords();
		boolean changed = installed ? records.add(location.toString()) : records.remove(location.toString());
		if (changed)
		{
			CommonProjectCorePreferences.set(PREF__INSTALLED_PRODUCTS, String.join("\n", records));
			isRestartNeeded = true;
		}
		return changed;
	}
}
