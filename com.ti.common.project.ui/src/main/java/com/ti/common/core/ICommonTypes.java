package com.ti.common.core;

/**
 * Types shared by all the common plug-ins.
 */
@SuppressWarnings("nls")


public interface ICommonTypes
{
	/**
	 * The tool chains a configuration can be built with. A configuration's tool chain derives from
	 * the extension tool chain with the id given here.
	 */
	public enum ToolChain
	{
		TI("com.ti.common.toolChain.TI"),
		GNU("com.ti.common.toolChain.GNU");

		public final String extensionId;

		private ToolChain(String extensionId)
		{
			this.extensionId = extensionId;
		}
	}


	/**
	 * The device families a project can be made for.
	 */
	public enum DeviceFamily
	{
		ARM,
		C2000,
		MSP430
	}
}
