/*
 * STAND-IN for Eclipse CDT, which no registry serves: only the members the plug-in and its example call,
 * written from those callers. Not CDT itself.
 */
package org.eclipse.cdt.stub.internal;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

/**
 * The stand-in's build model. A project's configurations are kept in the file
 * <code>.cproject</code>, one element a line:
 *
 * <pre>
 * configuration=&lt;id&gt;|&lt;name&gt;|&lt;parent id&gt;|&lt;description&gt;
 * toolChain=&lt;id&gt;|&lt;extension tool chain id&gt;|&lt;target tool ids&gt;
 * tool=&lt;id&gt;|&lt;extension tool id&gt;
 * </pre>
 *
 * A tool chain and tool lines belong to the configuration line above them. Parents, extension
 * tool chains and extension tools are shared elements known by id alone.
 */
@SuppressWarnings("nls")
public class CdtModel
{
	/**
	 * The configurations live in this file as plain lines in the format above, unlike CDT, whose
	 * .cproject file is XML.
	 */
	public static final String FILE_NAME = ".cproject";

	private static final String SEPARATOR = "|";

	/** The shared extension elements, keyed by kind and id. */
	private static final Map<String, Object> extensions = new HashMap<String, Object>();

	private static final Random random = new Random();


	//-------------------------------------------------------------------------------------------


	public static synchronized IToolChain extensionToolChain(String id)
	{
		return (IToolChain)extensions.computeIfAbsent("toolChain:" + id, k -> new ToolChain(id, null, ""));
	}

	private static synchronized ITool extensionTool(String id)
	{
		return (ITool)extensions.computeIfAbsent("tool:" + id, k -> new Tool(id, null));
	}

	private static synchronized IConfiguration extensionConfiguration(String id)
	{
		return (IConfiguration)extensions.computeIfAbsent("configuration:" + id,
														  k -> new Configuration(id, id, null, ""));
	}

	private static synchronized String childId(String id)
	{
		return id + "." + random.nextInt(Integer.MAX_VALUE);
	}


	//-------------------------------------------------------------------------------------------


	/**
	 * The configurations of one project, read from and saved to its <code>.cproject</code> file.
	 */
	public static class Description implements ICProjectDescription
	{
		private final IProject project;
		private final List<Configuration> configurations = new ArrayList<Configuration>();

		private Description(IProject project)
		{
			this.project = project;
		}

		/**
		 * Reads a project's configurations; a missing or unreadable file gives none.
		 */
		public static Description load(IProject project)
		{
			Description description = new Description(project);
			IFile file = project.getFile(FILE_NAME);
			if (!file.exists())
				return description;

			try (BufferedReader reader = new BufferedReader(
					new InputStreamReader(file.getContents(true), StandardCharsets.UTF_8)))
			{
				Configuration configuration = null;
				String line;
				while ((line = reader.readLine()) != null)
				{
					int i = line.indexOf('=');
					if (i < 0)
						continue;
					String[] f = (line.substring(i + 1) + SEPARATOR + SEPARATOR + SEPARATOR).split("\\|", 4);
					switch (line.substring(0, i).trim())
					{
						case "configuration":
							IConfiguration parent = f[2].isEmpty() ? null : extensionConfiguration(f[2]);
							configuration = new Configuration(f[0], f[1], parent, f[3].replaceAll("\\|+$", ""));
							description.configurations.add(configuration);
							break;
						case "toolChain":
							configuration.toolChain = new ToolChain(f[0], f[1].isEmpty() ? null : extensionToolChain(f[1]), f[2]);
							break;
						case "tool":
							configuration.tools.add(new Tool(f[0], f[1].isEmpty() ? null : extensionTool(f[1])));
							break;
					}
				}
			}
			catch (CoreException | IOException | RuntimeException e)
			{
				Platform.getLog(CdtModel.class).log(
					new Status(IStatus.ERROR, "org.eclipse.cdt.stub", "Cannot read " + file.getFullPath(), e));
				description.configurations.clear();
			}
			return description;
		}

		/**
		 * Writes the configurations back to the project's file.
		 */
		public void save() throws CoreException
		{
			StringBuilder sb = new StringBuilder();
			for (Configuration c : configurations)
			{
				sb.append("configuration=").append(String.join(SEPARATOR, c.id, c.name,
					c.parent == null ? "" : c.parent.getId(), c.description)).append('\n');
				if (c.toolChain != null)
					sb.append("toolChain=").append(String.join(SEPARATOR, c.toolChain.id,
						idOf(c.toolChain.superClass), c.toolChain.targetToolIds)).append('\n');
				for (Tool t : c.tools)
					sb.append("tool=").append(t.id).append(SEPARATOR).append(idOf(t.superClass)).append('\n');
			}
			IFile file = project.getFile(FILE_NAME);
			ByteArrayInputStream in = new ByteArrayInputStream(sb.toString().getBytes(StandardCharsets.UTF_8));
			if (file.exists())
				file.setContents(in, IResource.KEEP_HISTORY, null);
			else
				file.create(in, true, null);
		}

		private static String idOf(Object element)
		{
			if (element instanceof ITool)
				return ((ITool)element).getId();
			return element == null ? "" : ((IToolChain)element).getId();
		}

		@Override
		public ICConfigurationDescription[] getConfigurations()
		{
			return configurations.toArray(new ICConfigurationDescription[configurations.size()]);
		}

		@Override
		public ICConfigurationDescription createConfiguration(String id, String name, ICConfigurationDescription base)
			throws CoreException
		{
			for (Configuration c : configurations)
				if (c.id.equals(id))
					throw new CoreException(new Status(IStatus.ERROR, "org.eclipse.cdt.stub",
													   "A configuration with the id " + id + " exists already"));

			Configuration b = (Configuration)base;
			Configuration copy = new Configuration(id, name, b.parent, b.description);
			// The copy's tools get new ids, while the tool chain still names the base's target tool.
			if (b.toolChain != null)
				copy.toolChain = new ToolChain(childId(b.toolChain.superClass == null ? b.toolChain.id : b.toolChain.superClass.getId()),
											   b.toolChain.superClass, b.toolChain.targetToolIds);
			for (Tool t : b.tools)
				copy.tools.add(new Tool(childId(t.superClass == null ? t.id : t.superClass.getId()), t.superClass));
			configurations.add(copy);
			return copy;
		}

		@Override
		public void removeConfiguration(ICConfigurationDescription configuration)
		{
			configurations.remove(configuration);
		}
	}


	//-------------------------------------------------------------------------------------------


	private static class Configuration implements IConfiguration, ICConfigurationDescription
	{
		private final String id;
		private String name;
		private final IConfiguration parent;
		private String description;
		private ToolChain toolChain;
		private final List<Tool> tools = new ArrayList<Tool>();

		Configuration(String id, String name, IConfiguration parent, String description)
		{
			this.id = id;
			this.name = name;
			this.parent = parent;
			this.description = description;
		}

		@Override public String getId() { return id; }
		@Override public String getName() { return name; }
		@Override public void setName(String name) { this.name = name; }
		@Override public String getDescription() { return description; }
		@Override public void setDescription(String description) { this.description = description == null ? "" : description; }
		@Override public IConfiguration getParent() { return parent; }
		@Override public IToolChain getToolChain() { return toolChain; }
		@Override public ITool[] getTools() { return tools.toArray(new ITool[tools.size()]); }
		@Override public ICConfigurationDescription getConfiguration() { return this; }

		@Override
		public void changeToolChain(IToolChain newSuperClass, String id, String name)
		{
			// The name argument is ignored in this stub, unlike CDT, which gives the new tool
			// chain that name.
			toolChain = new ToolChain(id, newSuperClass, toolChain == null ? "" : toolChain.targetToolIds);
		}

		@Override
		public ITool getTargetTool()
		{
			if (toolChain != null)
				for (String targetId : toolChain.targetToolIds.split(";"))
					for (Tool t : tools)
						if (t.id.equals(targetId))
							return t;
			return null;
		}
	}

	private static class ToolChain implements IToolChain
	{
		private final String id;
		private final IToolChain superClass;
		private String targetToolIds;

		ToolChain(String id, IToolChain superClass, String targetToolIds)
		{
			this.id = id;
			this.superClass = superClass;
			this.targetToolIds = targetToolIds;
		}

		@Override public String getId() { return id; }
		@Override public IToolChain getSuperClass() { return superClass; }
		@Override public void setTargetToolIds(String targetToolIds) { this.targetToolIds = targetToolIds; }
	}

	private static class Tool implements ITool
	{
		private final String id;
		private final ITool superClass;

		Tool(String id, ITool superClass)
		{
			this.id = id;
			this.superClass = superClass;
		}

		@Override public String getId() { return id; }
		@Override public ITool getSuperClass() { return superClass; }
	}
}
