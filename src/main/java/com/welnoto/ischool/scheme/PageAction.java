/*
 * Page action that, when executed, hands its command name and arguments to the ISchoolPage given
 * at construction.
 */
package com.welnoto.ischool.scheme;

/**
 * 打开页面：ischool://page/页面名?参数
 */
public class PageAction extends ISchoolActioin {

    private ISchoolPage mPageImpl;

    public PageAction(ISchoolPage pageImpl, String commandName, CommandArgument commandArgs) {
        this.actionName = "page";
        this.mPageImpl = pageImpl;
        this.commandName = commandName;
        this.commandArgs = commandArgs;
    }

    @Override
    public void execute() {
        // commandArgs is null when the address has no query.
        mPageImpl.startPage(commandName, commandArgs);
    }
}
