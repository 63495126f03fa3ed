package com.welnoto.ischool.model;

import android.text.TextUtils;

import com.welnoto.ischool.net.json.IJsonModel;

import java.io.Serializable;

/**
 * 版本升级信息
 */
public class UpgradeInfo implements IJsonModel, Serializable {
    /**
     * 新版本号
     */
    public String version;
    /**
     * 0 普通，1 推荐，2 强制
     */
    public int upgradeLevel;
    /**
     * 是否为最新版本
     */
    public boolean isLastVer;
    /**
     * title and content describe the upgrade; content is HTML and needs rendering as such.
     */
    public String title;
    /**
     * 升级说明（HTML）
     */
    public String content;
    /**
     * 安装包下载地址
     */
    public String url;

    /**
     * An upgrade is offered only with a download url.
     */
    public boolean hasUpgrade() {
        // Only url decides: isLastVer and upgradeLevel are not consulted, so a blank url means no
        // offer at any level.
        return !TextUtils.isEmpty(url);
    }
}
