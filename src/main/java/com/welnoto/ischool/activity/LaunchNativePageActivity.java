/*
 * Works as a trampoline: it starts the in-app activity whose class name is given by the page
 * argument and hands it the whole argument object. If the page is empty or doesn't resolve, it
 * shows an upgrade notice instead.
 */
package com.welnoto.ischool.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.welnoto.ischool.scheme.CommandArgument;
import com.welnoto.ischool.util.ToastyUtil;

/**
 * 网页打开APP内的页面：page参数是本应用一个Activity的类名，其余参数随command_argument原样转交
 */
public class LaunchNativePageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommandArgument arg = (CommandArgument) getIntent().getSerializableExtra("command_argument");
        // A missing argument or page gives an empty name, which leads to the notice branch.
        String page = arg == null ? "" : arg.getArg("page", "");
        Intent intent = new Intent();
        // Only activities declared in this app's manifest resolve.
        intent.setClassName(getPackageName(), page);
        if (!page.isEmpty() && intent.resolveActivity(getPackageManager()) != null) {
            intent.putExtra("command_argument", arg);
            startActivity(intent);
        } else {
            ToastyUtil.showInfo("抱歉，当前客户端不支持此功能，请升级到最新版本");
        }
        // Finishes in both branches, so this activity never stays on the back stack.
        finish();
    }
}
