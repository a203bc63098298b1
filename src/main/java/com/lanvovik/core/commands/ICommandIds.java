/*
 * Command and parameter identifiers linking the connect menu items to the command that receives
 * the connection key.
 */
package com.lanvovik.core.commands;

public interface ICommandIds {
	public static final String CMD_CONNECT = "com.lanvovik.core.commands.connectContribution";
	public static final String CMD_DISCONNECT = "com.lanvovik.core.commands.disconnectCommand";
	public static final String CMDPARM_CONNECT = "com.lanvovik.core.commands.connect.parameter";
}
