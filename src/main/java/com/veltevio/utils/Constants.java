package com.veltevio.utils;

/**
 * Shared marker of the game activities.
 */
public interface Constants
{
}
