/*
 * Reconciles the local class (Group) table with the server's full list. Server entries of the
 * chosen type are written by replace, and local entries of that type that the server no longer has
 * are deleted when asked. Both writes are queued asynchronously with no callback, deletion first.
 */
package com.welnoto.ischool.db;

import com.welnoto.ischool.model.Group;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 把服务器返回的数据同步到本地数据库
 */
public class DataSyncService {

    /**
     * 全量同步班级：服务器列表写入（替换）Group表，本地有而服务器已没有的班级按需删除
     *
     * @param localList     本地Group表中的班级
     * @param remoteList    服务器返回的全部班级
     * @param deleteMissing 是否删除服务器已不再返回的班级
     * @param groupType     只同步该类型的班级，-1为全部类型
     */
    public static void syncForFull(List<Group> localList, List<Group> remoteList, boolean deleteMissing,
                                   UserDbService dbService, int groupType) {
        if (dbService == null) {
            return;
        }
        // The groupType filter applies to both sides. With groupType 3, a remote type-1 group is
        // neither saved nor counted as present, and a local type-1 group is never deleted here
        // either.
        Set<Long> remoteIds = new HashSet<>();
        List<Group> saved = new ArrayList<>();
        for (Group group : remoteList) {
            if (groupType == -1 || group.groupType == groupType) {
                remoteIds.add(group.gid);
                saved.add(group);
            }
        }
        List<Group> removed = new ArrayList<>();
        if (deleteMissing && localList != null) {
            for (Group group : localList) {
                if ((groupType == -1 || group.groupType == groupType) && !remoteIds.contains(group.gid)) {
                    removed.add(group);
                }
            }
        }
        // An empty batch skips its database call entirely; a null localList just means nothing is
        // deleted.
        if (removed.size() > 0) {
            dbService.deleteModelAsync(null, removed.toArray(new Group[removed.size()]));
        }
        if (saved.size() > 0) {
            dbService.replaceModelAsync(null, saved.toArray(new Group[saved.size()]));
        }
    }
}
