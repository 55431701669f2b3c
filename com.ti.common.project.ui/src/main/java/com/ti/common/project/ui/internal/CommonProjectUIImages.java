package com.ti.common.project.ui.internal;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.CompositeImageDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.PlatformUI;

/**
 * This class maintains constant paths to icons used in this plugin and manages these icons,
 * caching them in an image registry.
 */
@SuppressWarnings("nls")


public class CommonProjectUIImages
{
	public static final String IMG__APP =
		"icons/obj16/app_obj.gif";
	public static final String IMG__TOOL =
		"icons/obj16/tool.gif";
	public static final String IMG__PROJECT =
		"icons/obj16/project.gif";
	public static final String IMG__PROJECT_GREYED =
		"icons/obj16/project_greyed.gif";
	public static final String IMG__PROJECT_SETTINGS =
		"icons/obj16/project_settings.gif";
	public static final String IMG__PRODUCT =
		"icons/obj16/product.gif";
	public static final String IMG__PRODUCT_TYPE =
		"icons/obj16/productType.gif";
	public static final String IMG__LIBRARY =
		"icons/obj16/library.gif";
	public static final String IMG__EXTENSION_SITE =
		"icons/obj16/esite_obj.gif";
	public static final String IMG__PROPERTIES =
		"icons/obj16/properties.png";
	public static final String IMG__ALERT =
		"icons/obj16/alert_obj.gif";

	public static final String OVR__ERROR =
		"icons/ovr16/error_co.gif";
	public static final String OVR__WARNING =
		"icons/ovr16/warning_co.gif";
	public static final String OVR__INFO =
		"icons/ovr16/info_co.gif";
	public static final String OVR__INACTIVE =
		"icons/ovr16/inactive_co.gif";

	//-------------------------------------------------------------------------------------------


	/** Global plugin registry of icons. */
	private static ImageRegistry registry =
		new ImageRegistry(PlatformUI.getWorkbench().getDisplay());

	/** Maps image descriptors to generated cache keys. */
	@SuppressWarnings("boxing")
	private static Map<ImageDescriptor, String> descriptorsToKeys =
        new HashMap<ImageDescriptor, String>();

	/**
	 * Boxed counter for keys of descriptor-built images. It yields "0", "1", "2" and so on, which
	 * cannot clash with the icon path constants above because those all begin with "icons/".
	 */
	@SuppressWarnings("boxing")
	private static Integer dynamicKey = 0;


	//-------------------------------------------------------------------------------------------


	/**
	 * An OverlayImageDescriptor combines the first image passed to the constructor with
	 * the second image passed to the constructor as an overlay on the lower left hand
	 * side. The composite keeps the size of the first image, i.e., the overlay is clipped.
	 */
	private static class OverlayImageDescriptor extends CompositeImageDescriptor
	{
		private Image base;
		private Image overlay;
		private Point size;
		/**
		 * The hash is computed once, because base and overlay never change after construction.
		 */
		private int hashCode;


		//-----------------------------------------------------------------------------------


		/**
		 * Create an OverlayImageDescriptor that combines the first image passed to the constructor
		 * with the second image passed to the constructor as an overlay on the lower left hand
		 * side. The composite keeps the size of the first image, i.e., the overlay is clipped.
		 *
		 * @param base base image.
		 * @param overlay image to overlay on the lower left hand side of base.
		 */
		public OverlayImageDescriptor(Image base, Image overlay)
		{
			this.base = base;
			this.overlay = overlay;
			// The composite always takes the base image's size. Any overlay area outside it is
			// clipped.
			this.size = new Point(base.getImageData().width, base.getImageData().height);
			// XOR ignores order, so swapping base and overlay gives the same hash. equals still
			// tells the two apart because it compares each field in its own position.
			this.hashCode = base.hashCode() ^ overlay.hashCode();
		}


		//-----------------------------------------------------------------------------------


		/**
		 * @see java.lang.Object#hashCode()
		 */
		@Override
		public int hashCode()
		{
			return hashCode;
		}


		//-----------------------------------------------------------------------------------


		/**
		 * @see java.lang.Object#equals(java.lang.Object)
		 */
		@Override
		public boolean equals(Object obj)
		{
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			OverlayImageDescriptor other = (OverlayImageDescriptor)obj;
			// Two descriptors are equal when their base and overlay images are equal. This lets
			// getImage(ImageDescriptor) reuse one registry entry for repeated overlay requests.
			if (base.equals(other.base) && overlay.equals(other.overlay))
				return true;
			else
				return false;
		}


		//-----------------------------------------------------------------------------------


		/**
		 * @see org.eclipse.jface.resource.CompositeImageDescriptor#getSize()
		 */
		@Override
		protected Point getSize()
		{
			return size;
		}


		//-----------------------------------------------------------------------------------


		/**
		 * @see org.eclipse.jface.resource.CompositeImageDescriptor#drawCompositeImage(int, int)
		 */
		@Override
		protected void drawCompositeImage(int width, int height)
		{
			drawImage(base.getImageData(), 0, 0);
			// The overlay's bottom edge lines up with the base's bottom edge. For example, a
			// 16-pixel base with a 7-pixel overlay draws the overlay at y = 9. A taller overlay
			// gets a negative y and loses its top.
			drawImage(overlay.getImageData(), 0, size.y - overlay.getImageData().height);
		}
	}


	//-------------------------------------------------------------------------------------------


	/**
	 * It doesn't make sense to create instances of this class.
	 */
	private CommonProjectUIImages()
	{}


	//-------------------------------------------------------------------------------------------


	/**
	 * Returns the image descriptor for the specified image file. The specified path is relative
	 * to the root of this plug-in.
	 *
	 * @param path plugin-relative path of an image file.
	 *
	 * @return the image descriptor for the specified image.
	 */
	public static ImageDescriptor getImageDescriptor(String path)
	{
		return CommonProjectUIPlugin.getImageDescriptor(path);
	}


	//-------------------------------------------------------------------------------------------


	/**
	 * Returns an image from the registry. The image originates from icon file at the specified
	 * plugin-relative path.
	 *
	 * @param pluginRelativePath plugin-relative path of an icon file.
	 */
	public static Image getImage(String pluginRelativePath)
	{
		// Images are created on first request and then cached under their path. The registry owns
		// them and disposes them with the display, so callers must not dispose them.
		Image image = registry.get(pluginRelativePath);
		if (image == null)
		{
			image = CommonProjectUIPlugin.getImageDescriptor(pluginRelativePath).createImage();
			registry.put(pluginRelativePath, image);
		}
		return image;
	}


	//-------------------------------------------------------------------------------------------


	/**
	 * Returns an image from the registry. The {@link ImageDescriptor} is used to construct the
	 * image. If no equal descriptor has been registered yet, adds the image to the registry
	 * under a newly generated key.
	 *
	 * @param descriptor {@link ImageDescriptor} to load into registry.
	 *
	 * @return the image requested.
	 */
	public static Image getImage(ImageDescriptor descriptor)
	{
		// The lookup uses the descriptor's equals and hashCode, so an equal descriptor finds the
		// earlier key. Entries are never removed, so each distinct descriptor keeps its image for
		// the rest of the session.
		String key = descriptorsToKeys.get(descriptor);
		if (key == null)
		{
			descriptorsToKeys.put(descriptor, key = Integer.toString(dynamicKey++));
			// The registry stores the descriptor and creates the image on the following get.
			registry.put(key, descriptor);
		}
		return registry.get(key);
	}


	//-------------------------------------------------------------------------------------------


	/**
	 * Returns an image consisting of an initial image and some error, warning or information
	 * indicator overlaid. The image originates from icon file at the specified plugin-relative
	 * path.
	 *
	 * @param basePath
	 *        plugin-relative path of an icon file with an image to overlay.
	 *
	 * @param overlayPath
	 *        plugin-relative path of an icon file with an error, warning or information indicator.
	 *
	 * @return the image requested
	 */
	public static Image getImageWithOverlay(String basePath, String overlayPath)
	{
		// The base image comes from the path cache, so the same path always gives the same Image
		// instance. This makes overlay descriptors built from it compare equal.
		return getImageWithOverlay(getImage(basePath), overlayPath);
	}


	//-------------------------------------------------------------------------------------------


	/**
	 * Returns an image consisting of an initial image and some error, warning or information
	 * indicator overlaid. The overlay originates from icon file at the specified plugin-relative
	 * path.
	 *
	 * @param image
	 *        base image.
	 *
	 * @param overlayPath
	 *        plugin-relative path of an icon file with an error, warning or information indicator.
	 *
	 * @return the image requested
	 */
	public static Image getImageWithOverlay(Image image, String overlayPath)
	{
		// The overlay is cached by path in the same way, which is why repeated calls with equal
		// arguments reach the same registry entry.
		Image overlay = getImage(overlayPath);
		ImageDescriptor descriptor = new OverlayImageDescriptor(image, overlay);
		return getImage(descriptor);
	}
}
