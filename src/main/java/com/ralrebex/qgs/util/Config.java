/*
 * Derives three log switches from one fixed level by comparison; with the level at 0 all three are
 * false, and a level of 2 would enable error and warning only.
 */
package com.ralrebex.qgs.util;

public class Config {
	
	private static final int GD_LOG_LEVEL_NONE = 0;
	private static final int GD_LOG_LEVEL_ERROR = 1;
	private static final int GD_LOG_LEVEL_WARNING = 2;
	private static final int GD_LOG_LEVEL_INFO = 3;
	private static final int GD_LOG_LEVEL = 0;
	
	public static final boolean GD_ERROR_LOGS_ENABLED = (GD_LOG_LEVEL >= GD_LOG_LEVEL_ERROR);
	public static final boolean GD_WARNING_LOGS_ENABLED = (GD_LOG_LEVEL >= GD_LOG_LEVEL_WARNING);
	public static final boolean GD_INFO_LOGS_ENABLED = (GD_LOG_LEVEL >= GD_LOG_LEVEL_INFO);
	
	private Config() {}

}
