/*
 * STAND-IN for Eclipse CDT, which no registry serves: only the members the plug-in and its example call,
 * written from those callers. Not CDT itself.
 */
package org.eclipse.cdt.managedbuilder.core;

/**
 * A managed build configuration: a name, a parent, a tool chain and its tools.
 */
public interface IConfiguration
{
	String getId();

	String getName();

	void setName(String name);

	String getDescription();

	void setDescription(String description);

	/**
	 * Returns the configuration this one derives from, or null for an extension configuration.
	 */
	IConfiguration getParent();

	IToolChain getToolChain();

	/**
	 * Gives the configuration a new tool chain with the given id, derived from
	 * <code>newSuperClass</code>. The tools are kept.
	 */
	void changeToolChain(IToolChain newSuperClass, String id, String name);

	ITool[] getTools();

	/**
	 * Returns the tool that builds the final artifact, or null when the tool chain names none of
	 * this configuration's tools.
	 */
	ITool getTargetTool();
}
