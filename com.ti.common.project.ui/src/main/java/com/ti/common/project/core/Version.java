package com.ti.common.project.core;

import java.util.Arrays;

/**
 * A version of a product or tool: <code>major.minor.micro</code> with an optional qualifier, for
 * example <code>5.2.1.beta</code>. Versions are equal by value and ordered numerically, segment by
 * segment, then by qualifier (no qualifier first).
 */
@SuppressWarnings("nls")


public final class Version implements Comparable<Version>
{
	private final int[] segments;
	private final String qualifier;


	//-------------------------------------------------------------------------------------------


	public Version(int major, int minor, int micro, String qualifier)
	{
		this.segments = new int[] { major, minor, micro };
		this.qualifier = qualifier == null ? "" : qualifier;
	}


	//-------------------------------------------------------------------------------------------


	/**
	 * Parses <code>major.minor.micro[.qualifier]</code>.
	 *
	 * @throws IllegalArgumentException when the text is not such a version.
	 */
	public static Version parse(String text)
	{
		String[] parts = text == null ? new String[0] : text.trim().split("\\.", 4);
		if (parts.length < 3)
			throw new IllegalArgumentException("Invalid version '" + text + "'");
		try
		{
			int[] numbers = new int[3];
			for (int i = 0; i < 3; i++)
			{
				numbers[i] = Integer.parseInt(parts[i]);
				if (numbers[i] < 0)
					throw new NumberFormatException();
			}
			return new Version(numbers[0], numbers[1], numbers[2], parts.length > 3 ? parts[3] : null);
		}
		catch (NumberFormatException e)
		{
			throw new IllegalArgumentException("Invalid version '" + text + "'");
		}
	}


	//-------------------------------------------------------------------------------------------


	/**
	 * Returns the version without its qualifier, such as <code>5.2.1</code>.
	 */
	public String toDisplayString()
	{
		return toDisplayString(false);
	}


	/**
	 * Returns the version, with its qualifier when <code>showDetails</code> is true and there is
	 * one.
	 */
	public String toDisplayString(boolean showDetails)
	{
		String s = segments[0] + "." + segments[1] + "." + segments[2];
		return showDetails && !qualifier.isEmpty() ? s + "." + qualifier : s;
	}


	//-------------------------------------------------------------------------------------------


	@Override
	public int compareTo(Version other)
	{
		for (int i = 0; i < segments.length; i++)
			if (segments[i] != other.segments[i])
				return Integer.compare(segments[i], other.segments[i]);
		return qualifier.compareTo(other.qualifier);
	}


	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof Version))
			return false;
		Version other = (Version)obj;
		return Arrays.equals(segments, other.segments) && qualifier.equals(other.qualifier);
	}


	@Override
	public int hashCode()
	{
		return Arrays.hashCode(segments) * 31 + qualifier.hashCode();
	}


	@Override
	public String toString()
	{
		return toDisplayString(true);
	}
}
