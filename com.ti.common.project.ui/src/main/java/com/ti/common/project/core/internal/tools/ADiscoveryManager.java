package com.ti.common.project.core.internal.tools;

import com.ti.common.project.core.internal.CommonProjectCorePreferences;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;

/**
 * Base of the managers that discover items (tools, products) in the folders of a discovery path.
 * The path and its inactive entries persist in the core preferences under the subclass's key
 * prefix. Every change of the path, of its active entries or of the items ends with
 * {@link IDiscoveryListener#itemsChanged()} to each listener.
 */
@SuppressWarnings("nls")


public abstract class ADiscoveryManager
{
	/**
	 * Told whenever the discovery path or the discovered items change, on any thread.
	 */
	public interface IDiscoveryListener
	{
		public void itemsChanged();
	}


	public enum PathEntryType
	{
		/** A folder of the default path: it cannot be removed. */
		DEFAULT,
		/** A folder added by the user. */
		DIRECTORY
	}


	/**
	 * One folder of the discovery path.
	 */
	public static class PathEntry
	{
		public final IPath path;
		public final PathEntryType type;

		public PathEntry(IPath path, PathEntryType type)
		{
			this.path = path;
			this.type = type;
		}

		public boolean isRemovable()
		{
			return type != PathEntryType.DEFAULT;
		}

		@Override
		public boolean equals(Object obj)
		{
			return obj instanceof PathEntry && ((PathEntry)obj).path.equals(path) && ((PathEntry)obj).type == type;
		}

		@Override
		public int hashCode()
		{
			return Objects.hash(path, type);
		}

		@Override
		public String toString()
		{
			return type + "|" + path.toString();
		}
	}


	//-------------------------------------------------------------------------------------------


	private static final String
		PREF__DISCOVERY_PATH = "DISCOVERY_PATH",
		PREF__INACTIVE_ENTRIES = "INACTIVE_DISCOVERY_PATH_ENTRIES";

	private final List<IDiscoveryListener> listeners = new CopyOnWriteArrayList<IDiscoveryListener>();
	private List<PathEntry> discoveryPath;
	private Set<PathEntry> inactiveEntries;
	/** Set once an install or uninstall has happened in this session. */
	protected boolean isRestartNeeded;


	//-------------------------------------------------------------------------------------------


	/**
	 * Returns the prefix of this manager's keys in the core preferences.
	 */
	protected abstract String getPreferenceKeyPrefix();

	/**
	 * Returns the folders of the default discovery path; never empty.
	 */
	public abstract Set<IPath> getDefaultDiscoveryPath();

	/**
	 * Brings the discovered items in line with the active folders. With <code>rescan</code> every
	 * folder is scanned again, else only those not scanned yet.
	 */
	protected abstract void discover(List<IPath> activeFolders, boolean rescan, IProgressMonitor monitor);

	/**
	 * Installs the discovered items that must be installed and are not yet.
	 */
	protected abstract void installDiscovered(IProgressMonitor monitor);

	/**
	 * Returns whether discovered items wait for an installation and a restart.
	 */
	public abstract boolean isRestartRecommended();


	//-------------------------------------------------------------------------------------------


	public void addListener(IDiscoveryListener listener)
	{
		listeners.add(listener);
	}


	public void removeListener(IDiscoveryListener listener)
	{
		listeners.remove(listener);
	}


	protected void notifyListeners()
	{
		for (IDiscoveryListener listener : listeners)
			listener.itemsChanged();
	}


	public boolean isRestartNeeded()
	{
		return isRestartNeeded;
	}


	//-------------------------------------------------------------------------------------------


	/**
	 * Returns the discovery path in its order.
	 */
	public synchronized List<PathEntry> getDiscoveryPath()
	{
		load();
		return new ArrayList<PathEntry>(discoveryPath);
	}


	public synchronized Set<PathEntry> getInactiveDiscoveryPathEntries()
	{
		load();
		return new LinkedHashSet<PathEntry>(inactiveEntries);
	}


	/**
	 * Makes exactly these entries inactive; their items are left out from the next refresh on.
	 */
	public void setInactiveDiscoveryPathEntries(Set<PathEntry> entries)
	{
		synchronized (this)
		{
			load();
			inactiveEntries = new LinkedHashSet<PathEntry>(entries);
			inactiveEntries.retainAll(discoveryPath);
			save();
		}
		notifyListeners();
	}


	/**
	 * Adds the folders that the path does not hold yet, as removable entries at its end.
	 */
	public void addToDiscoveryPath(Set<IPath> paths, IProgressMonitor monitor)
	{
		synchronized (this)
		{
			load();
			for (IPath path : paths)
				if (indexOf(path) < 0)
					discoveryPath.add(new PathEntry(path, PathEntryType.DIRECTORY));
			save();
		}
		refresh(monitor);
	}


	/**
	 * Points an entry at another folder, in its place. An entry that already held that folder
	 * elsewhere is dropped, so the folder is listed once.
	 */
	public void modifyDiscoveryPath(PathEntry entry, IPath path, IProgressMonitor monitor)
	{
		synchronized (this)
		{
			load();
			int index = discoveryPath.indexOf(entry);
			if (index >= 0 && !entry.path.equals(path))
			{
				int other = indexOf(path);
				if (other >= 0 && !discoveryPath.get(other).isRemovable())
				{
					// The folder is a default one already: the edited entry just goes.
					discoveryPath.remove(index);
				}
				else
				{
					PathEntry newEntry = new PathEntry(path, PathEntryType.DIRECTORY);
					discoveryPath.set(index, newEntry);
					if (other >= 0)
						discoveryPath.remove(other);
					if (inactiveEntries.remove(entry))
						inactiveEntries.add(newEntry);
				}
				inactiveEntries.retainAll(discoveryPath);
				save();
			}
		}
		refresh(monitor);
	}


	/**
	 * Removes the removable ones of these entries.
	 */
	public void removeFromDiscoveryPath(Set<PathEntry> entries, IProgressMonitor monitor)
	{
		synchronized (this)
		{
			load();
			for (PathEntry entry : entries)
				if (entry.isRemovable())
					discoveryPath.remove(entry);
			inactiveEntries.retainAll(discoveryPath);
			save();
		}
		refresh(monitor);
	}


	/**
	 * Brings back the default path with every entry active.
	 */
	public void resetDiscoveryPath(IProgressMonitor monitor)
	{
		synchronized (this)
		{
			CommonProjectCorePreferences.set(getPreferenceKeyPrefix() + PREF__DISCOVERY_PATH, null);
			CommonProjectCorePreferences.set(getPreferenceKeyPrefix() + PREF__INACTIVE_ENTRIES, null);
			discoveryPath = null;
			load();
		}
		refresh(monitor);
	}


	//-------------------------------------------------------------------------------------------


	/**
	 * Brings the items in line with the active entries, scanning only folders not scanned yet.
	 */
	public void refresh(IProgressMonitor monitor)
	{
		discover(getActiveFolders(), false, monitor);
		notifyListeners();
	}


	/**
	 * Scans every active entry again; with <code>install</code> also installs what was found and
	 * must be installed.
	 */
	public void rediscover(IProgressMonitor monitor, boolean install)
	{
		discover(getActiveFolders(), true, monitor);
		if (install)
			installDiscovered(monitor);
		notifyListeners();
	}


	protected synchronized List<IPath> getActiveFolders()
	{
		load();
		List<IPath> folders = new ArrayList<IPath>();
		for (PathEntry entry : discoveryPath)
			if (!inactiveEntries.contains(entry))
				folders.add(entry.path);
		return folders;
	}


	//-------------------------------------------------------------------------------------------


	private int indexOf(IPath path)
	{
		for (int i = 0; i < discoveryPath.size(); i++)
			if (discoveryPath.get(i).path.equals(path))
				return i;
		return -1;
	}


	/**
	 * Reads the path from the preferences once; an unset path is the default one.
	 */
	private void load()
	{
		if (discoveryPath != null)
			return;
		discoveryPath = new ArrayList<PathEntry>();
		inactiveEntries = new LinkedHashSet<PathEntry>();
		String stored = CommonProjectCorePreferences.get(getPreferenceKeyPrefix() + PREF__DISCOVERY_PATH);
		if (stored == null)
		{
			for (IPath path : getDefaultDiscoveryPath())
				discoveryPath.add(new PathEntry(path, PathEntryType.DEFAULT));
			return;
		}
		discoveryPath.addAll(parse(stored));
		inactiveEntries.addAll(parse(CommonProjectCorePreferences.get(getPreferenceKeyPrefix() + PREF__INACTIVE_ENTRIES)));
	}


	private static List<PathEntry> parse(String stored)
	{
		List<PathEntry> entries = new ArrayList<PathEntry>();
		if (stored != null)
		{
			for (String line : stored.split("\n"))
			{
				int i = line.indexOf('|');
				if (i > 0)
					entries.add(new PathEntry(new Path(line.substring(i + 1)), PathEntryType.valueOf(line.substring(0, i))));
			}
		}
		return entries;
	}


	private void save()
	{
		CommonProjectCorePreferences.set(getPreferenceKeyPrefix() + PREF__DISCOVERY_PATH, join(discoveryPath));
		CommonProjectCorePreferences.set(getPreferenceKeyPrefix() + PREF__INACTIVE_ENTRIES, join(inactiveEntries));
	}


	private static String join(Iterable<PathEntry> entries)
	{
		StringBuilder sb = new StringBuilder();
		for (PathEntry entry : entries)
			sb.append(entry).append('\n');
		return sb.toString();
	}
}
