/*
 * Mutable pair of a command name and an integer version; the no-argument constructor leaves them
 * null and 0.
 */
package com.welnoto.ischool.scheme;

/**
 * 协议命令：名称与版本
 */
public class CommandInfo {
    public String commandName;
    public int commandVersion;

    public CommandInfo() {
    }

    public CommandInfo(String commandName, int commandVersion) {
        this.commandName = commandName;
        this.commandVersion = commandVersion;
    }
}
