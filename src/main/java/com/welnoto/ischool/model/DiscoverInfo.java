/*
 * Groups the discover page's banner ads with its service entries.
 */
package com.welnoto.ischool.model;

import java.util.List;

/**
 * 发现页
 */
public class DiscoverInfo {
    /**
     * 横幅广告
     */
    public List<Ad> bannerAds;
    public List<DiscoverService> services;
}
