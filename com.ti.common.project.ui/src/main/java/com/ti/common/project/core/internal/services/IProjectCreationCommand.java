package com.ti.common.project.core.internal.services;

/**
 * A command that creates a project. Properties pages of existing projects have none.
 */
public interface IProjectCreationCommand
{
}
