/*
 * Base for a parsed scheme action: its kind, command name and arguments, carried out by execute.
 */
package com.welnoto.ischool.scheme;

/**
 * 解析后的协议动作
 */
public abstract class ISchoolActioin {
    /**
     * page 或 function
     */
    public String actionName;
    public String commandName;
    /**
     * 地址不带参数时为null
     */
    public CommandArgument commandArgs;

    public abstract void execute();
}
