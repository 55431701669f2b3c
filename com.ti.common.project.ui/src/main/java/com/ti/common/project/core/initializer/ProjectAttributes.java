package com.ti.common.project.core.initializer;

import com.ti.common.core.ICommonTypes;

/**
 * The attributes a project is made with.
 */
public class ProjectAttributes
{
	public ICommonTypes.DeviceFamily deviceFamily;
}
