package com.ti.common.project.core.internal.build;

import com.ti.common.core.ICommonTypes;

/**
 * What the build writes to its console at each verbosity level.
 */
@SuppressWarnings("nls")


public class BuildVerbosityPolicy
{
	/**
	 * The verbosity levels, from the most to the least output. Each display string is unique.
	 */
	public enum Level
	{
		VERBOSE("Verbose"),
		NORMAL("Normal"),
		MINIMAL("Minimal");

		private final String displayString;

		private Level(String displayString)
		{
			this.displayString = displayString;
		}

		@Override
		public String toString()
		{
			return displayString;
		}
	}

	public static final Level DEFAULT_LEVEL = Level.NORMAL;

	private static final BuildVerbosityPolicy
		VERBOSE = new BuildVerbosityPolicy(true, true, true),
		NORMAL = new BuildVerbosityPolicy(true, true, false),
		MINIMAL = new BuildVerbosityPolicy(false, false, false);


	//-------------------------------------------------------------------------------------------


	private final boolean announceCompletion;
	private final boolean echoCommand;
	private final boolean verboseDiagnostics;


	private BuildVerbosityPolicy(boolean announceCompletion, boolean echoCommand, boolean verboseDiagnostics)
	{
		this.announceCompletion = announceCompletion;
		this.echoCommand = echoCommand;
		this.verboseDiagnostics = verboseDiagnostics;
	}


	//-------------------------------------------------------------------------------------------


	/**
	 * Returns the policy of a level; null stands for the default level.
	 */
	public static BuildVerbosityPolicy getPolicyForLevel(Level level)
	{
		switch (level != null ? level : DEFAULT_LEVEL)
		{
			case VERBOSE:
				return VERBOSE;
			case MINIMAL:
				return MINIMAL;
			default:
				return NORMAL;
		}
	}


	/**
	 * Returns true when a tool's completion is announced as well as its launch.
	 */
	public boolean announceToolLaunchAndCompletion()
	{
		return announceCompletion;
	}


	/**
	 * Returns true when each tool's command line is echoed.
	 */
	public boolean echoToolCommand()
	{
		return echoCommand;
	}


	/**
	 * Returns the flags appended to each compiler command of a tool chain, or null for none.
	 */
	public String[] appendCompilerFlags(ICommonTypes.ToolChain toolChain)
	{
		if (!verboseDiagnostics)
			return null;
		return toolChain == ICommonTypes.ToolChain.TI
			? new String[] { "--verbose_diagnostics", "--display_error_number" }
			: new String[] { "-fdiagnostics-show-option" };
	}
}
