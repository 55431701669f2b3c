package com.ti.common.project.core.tools;

import com.ti.common.project.core.Version;

import org.eclipse.core.runtime.IPath;

/**
 * A discovered build tool, as the tool pages of other plug-ins hand it in.
 */
public abstract class AToolDescriptor
{
	/**
	 * The definition that a tool was discovered under: the version it is known to support.
	 */
	public interface IToolDefinition
	{
		public Version getVersion();
	}


	//-------------------------------------------------------------------------------------------


	public abstract Version getVersion();
	public abstract IPath getLocation();
	public abstract IToolDefinition getDefinition();

	/** Returns whether the tool can be used at all. */
	public abstract boolean isSupported();
	/** Returns whether the tool can be used with all its features. */
	public abstract boolean isFullySupported();

	public abstract String getError();
	public abstract String getWarning();
}
