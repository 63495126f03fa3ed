/*
 * Loads chat group records for a set of group IDs, taking each from the current user's local
 * database first and asking the server through AppService only for IDs the database lacks or holds
 * at too old a version. Every method is a static, callback-driven chain: the database query, then
 * an optional server request, then database writes of what the server returned (the group rows,
 * then each group's member rows and its recent-contact name and image). A per-call map from group
 * ID to group gathers results from both sources and is then walked in the caller's order to build
 * the answer. The Async variants answer once the server replies and only schedule the writes,
 * while the Sync variant answers only after the group rows have been written.
 */
package com.welnoto.ischool.biz;

import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.db.UserDbService;
import com.welnoto.ischool.im.model.ChatGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no state of its own; each call captures its own lists and maps in the anonymous callbacks,
 * so concurrent calls do not share data.
 */
public class ChatGroupManager
{

    /**
     * 优先从数据库中获取群组信息，如果数据库中没有对应的群组信息，则从网络中获取
     *
     * @param gids 一组群组ID
     */
    public static void safeGetChatGroupsByGidsAsync(final IAsyncCallback<ChatGroup[]> complete, Long... gids){
        // Every entry stays null; this array is what callers receive when the database is
        // unavailable, the ID list is empty, or the database query fails.
        final ChatGroup[] lstRetn = new ChatGroup[gids.length];
        // Collapses repeated IDs so each one is queried only once, e.g. gids {5, 3, 5, 7} becomes
        // the key set {5, 3, 7} (in HashMap order, not input order).
        Map<Long, String> map = new HashMap<Long, String>();
        for(int i = 0; i < gids.length; ++i)
        {
            if(!map.containsKey(gids[i]))
            {
                map.put(gids[i], "");
            }
        }

        final List<Long> lstTmpGids = new ArrayList<Long>(map.keySet());
        final UserDbService udb = UserDbService.getCurrentUserInstance();
        // With no IDs or no database instance for the current user, the callback fires at once
        // with the all-null array.
        if(lstTmpGids.size() > 0 && null != udb)
        {
            udb.getChatGroupsByGidsAsync(new IAsyncCallback<List<ChatGroup>>() {
                @Override
                public void onComplete(List<ChatGroup> value) {
                    // Filled first from database rows and then from server rows; a server row for
                    // the same ID overwrites the map entry.
                    final Map<Long, ChatGroup> dictGroups = new HashMap<Long, ChatGroup>(gids.length);
                    // Builds the final answer by walking the original gids in caller order,
                    // skipping repeats and IDs found in neither source. For {5, 3, 5, 7} with 5
                    // and 7 in the database and 3 from the server, the result is [g5, g3, g7]; if
                    // the server fails it is [g5, g7]. The result array may therefore be shorter
                    // than gids.
                    Runnable rOnComplete = new Runnable(){
                        @Override
                        public void run() {
                            List<ChatGroup> foundGroups = new ArrayList<ChatGroup>();
                            Map<Long, String> seen = new HashMap<Long, String>();
                            for(int k = 0; k < gids.length; ++k){
                                if(!seen.containsKey(gids[k]))
                                {
                                    ChatGroup found = dictGroups.get(gids[k]);
                                    if(null != found)
                                    {
                                        seen.put(gids[k], "");
                                        foundGroups.add(found);
                                    }
                                }
                            }
                            complete.onComplete(foundGroups.toArray(new ChatGroup[foundGroups.size()]));
                        }
                    };

                    // Each database row is recorded and its ID struck from the pending list, so
                    // afterwards lstTmpGids holds only the IDs the database did not have.
                    for(ChatGroup group : value){
                        dictGroups.put(group.gid, group);
                        for(int j = 0; j < lstTmpGids.size(); ++j){
                            if(lstTmpGids.get(j) == group.gid){
                                lstTmpGids.remove(j);
                                break;
                            }
                        }
                    }

                    // Only the leftover IDs go to the server. When none are left, or AppService
                    // has no instance, the answer is built from database rows alone.
                    if(lstTmpGids.size() > 0){
                        AppService server = AppService.getInstance();
                        if(null != server){
                            server.getGroupChatInfoByIDAsync(lstTmpGids, new IAsyncCallback<ApiDataResult<List<ChatGroup>>>() {
                                @Override
                                public void onComplete(ApiDataResult<List<ChatGroup>> value) {
                                    // A reply counts only with result code 0 and a non-empty data
                                    // list; otherwise the database-only answer is returned.
                                    if(value.resultCode == 0 && null != value.data && value.data.size() != 0){
                                        final List<ChatGroup> lstNetTmpGroups = value.data;
                                        for(ChatGroup item : lstNetTmpGroups)
                                        {
                                            dictGroups.put(item.gid, item);
                                        }
                                        // 保存数据到数据库中
                                        udb.replaceModelAsync(new AsyncCallbackWrapper<Void>(){
                                            @Override
                                            public void onComplete(Void value) {
                                                // Runs only after the group rows have been replaced;
                                                // then each fetched group's members are written and
                                                // its recent-contact entry gets the new name and
                                                // image.
                                                for(ChatGroup grpNetTmp : lstNetTmpGroups)
                                                {
                                                    UserDbService.getCurrentUserInstance().replaceModelAsync(new AsyncCallbackWrapper<Void>(){}, grpNetTmp.members.toArray(new ChatGroup.ChatGroupMember[grpNetTmp.members.size()]));
                                                    udb.updateRecentContactNameIcon(2, grpNetTmp.gid, grpNetTmp.name, grpNetTmp.image, null);
                                                }
                                            }
                                        }, lstNetTmpGroups.toArray(new ChatGroup[lstNetTmpGroups.size()]));
                                    }
                                    // Fires as soon as the server replies, before the scheduled
                                    // database writes complete, so a caller that immediately reads
                                    // the database may not yet see these groups.
                                    rOnComplete.run();
                                }

                                @Override
                                public void onError(ErrorInfo error) {
                                    // A failed server request is not reported as an error: the
                                    // caller just gets the groups the database had.
                                    rOnComplete.run();
                                }
                            });
                            return;
                        }
                    }
                    rOnComplete.run();
                }

                @Override
                public void onError(ErrorInfo error) {
                    // A failed database query returns the all-null array, not the server result;
                    // the server is not tried.
                    complete.onComplete(lstRetn);
                }
            }, lstTmpGids.toArray(new Long[lstTmpGids.size()]));
            return;
        }
        complete.onComplete(lstRetn);
    }

    /**
     * 优先从数据库中获取群组信息，如果数据库中没有对应的群组信息，则从网络中获取
     *
     * @param groups 一组群组ID和群组版本号
     */
    public static void safeGetChatGroupsByGidsAndGversAsync(final IAsyncCallback<ChatGroup[]> complete, final List<ChatGroup> groups){
        // Callers pass groups that carry only an ID and the version they need; the result holds
        // the freshest known record for each.
        final ChatGroup[] lstRetn = new ChatGroup[groups.size()];
        List<Long> lstTmpGids = new ArrayList<Long>(groups.size());
        final List<Integer> lstTmpGvers = new ArrayList<Integer>(groups.size());
        // Entries whose gid is not positive are left out of the query, so they can never appear in
        // the result; the two lists stay index-aligned, with gid and version at the same position.
        for(int i = 0; i < groups.size(); ++i)
        {
            if(groups.get(i).gid > 0){
                lstTmpGids.add(groups.get(i).gid);
                lstTmpGvers.add(groups.get(i).version);
            }
        }

        final UserDbService udb = UserDbService.getCurrentUserInstance();
        if(lstTmpGids.size() > 0 && null != udb)
        {
            udb.getChatGroupsByGidsAsync(new IAsyncCallback<List<ChatGroup>>() {
                @Override
                public void onComplete(List<ChatGroup> value) {
                    final Map<Long, ChatGroup> dictGroups = new HashMap<Long, ChatGroup>(groups.size());
                    Runnable rOnComplete = new Runnable(){
                        @Override
                        public void run() {
                            List<ChatGroup> foundGroups = new ArrayList<ChatGroup>();
                            // Walks the requested groups in caller order, dropping repeats and any
                            // gid that ends up with no accepted record.
                            Map<Long, String> map = new HashMap<Long, String>();
                            for(int k = 0; k < groups.size(); ++k){
                                if(!map.containsKey(groups.get(k).gid))
                                {
                                    ChatGroup found = dictGroups.get(groups.get(k).gid);
                                    if(null != found)
                                    {
                                        map.put(groups.get(k).gid, "");
                                        foundGroups.add(found);
                                    }
                                }
                            }
                            complete.onComplete(foundGroups.toArray(new ChatGroup[foundGroups.size()]));
                        }
                    };

                    // A database row is accepted only when its version is at least the requested
                    // one. For example, gid 9 requested at version 4 with a stored version of 3
                    // stays pending and is fetched from the server. Unlike the ID-only method, a
                    // stale row is never placed in dictGroups, so it is not returned even if the
                    // server fails.
                    for(ChatGroup group : value){
                        for(int j = 0; j < lstTmpGids.size(); ++j){
                            // The version list is removed at the same index as the ID list to keep
                            // the two lists paired.
                            if(lstTmpGids.get(j) == group.gid && lstTmpGvers.get(j) <= group.version){
                                dictGroups.put(group.gid, group);
                                lstTmpGids.remove(j);
                                lstTmpGvers.remove(j);
                                break;
                            }
                        }
                    }

                    // Any gid that is missing locally or stored at an older version goes to the
                    // server in one request.
                    if(lstTmpGids.size() > 0){
                        AppService server = AppService.getInstance();
                        if(null != server){
                            server.getGroupChatInfoByIDAsync(lstTmpGids, new IAsyncCallback<ApiDataResult<List<ChatGroup>>>() {
                                @Override
                                public void onComplete(ApiDataResult<List<ChatGroup>> value) {
                                    if(value.resultCode == 0 && null != value.data && value.data.size() != 0){
                                        final List<ChatGroup> tmpGroups = value.data;
                                        for(ChatGroup item : tmpGroups)
                                        {
                                            dictGroups.put(item.gid, item);
                                        }
                                        // 保存数据到数据库中
                                        udb.deleteChatGroupsByGidsAsync(new AsyncCallbackWrapper<Void>(){
                                            @Override
                                            public void onComplete(Void v) {
                                                // Runs after the old rows for every still-pending
                                                // gid are deleted, so server copies replace stale
                                                // ones, not rows alongside them. Member rows and
                                                // recent-contact entries follow once the group rows
                                                // are written.
                                                udb.replaceModelAsync(new AsyncCallbackWrapper<Void>(){
                                                    @Override
                                                    public void onComplete(Void value) {
                                                        for(ChatGroup grpNetTmp : tmpGroups)
                                                        {
                                                            UserDbService.getCurrentUserInstance().replaceModelAsync(new AsyncCallbackWrapper<Void>(){}, grpNetTmp.members.toArray(new ChatGroup.ChatGroupMember[grpNetTmp.members.size()]));
                                                            udb.updateRecentContactNameIcon(2, grpNetTmp.gid, grpNetTmp.name, grpNetTmp.image, null);
                                                        }
                                                    }
                                                }, tmpGroups.toArray(new ChatGroup[tmpGroups.size()]));
                                            }
                                         }, lstTmpGids.toArray(new Long[lstTmpGids.size()]));
                                    }
                                    // As in the ID-only variant, the caller is answered before the
                                    // delete and replace chain finishes.
                                    rOnComplete.run();
                                }
                                @Override
                                public void onError(ErrorInfo error) {
                                    rOnComplete.run();
                                }
                            });
                            return;
                        }
                    }
                    rOnComplete.run();
                }

                @Override
                public void onError(ErrorInfo error) {
                    // A database failure yields an array of nulls sized to the input list,
                    // including any skipped non-positive gids.
                    complete.onComplete(lstRetn);
                }
            }, lstTmpGids.toArray(new Long[lstTmpGids.size()]));
            return;
        }
        complete.onComplete(lstRetn);
    }

    /**
     * 先从数据库查找，如果数据库中的版本号低于服务器给定的版本，则需要重新从服务器获取
     */
    public static void safeGetChatGroupByGidAndGverAsync(final IAsyncCallback<ChatGroup> complete, final long gid, final long gver){
        // Every failure path hands back this freshly constructed group rather than null, so
        // callers must tell a real group from an empty one themselves.
        final ChatGroup groupRetn = new ChatGroup();
        final UserDbService udb = UserDbService.getCurrentUserInstance();
        // As in the other methods, a missing database instance hands back the empty group.
        if(null == udb){
            complete.onComplete(groupRetn);
            return;
        }
        udb.getChatGroupByGidAsync(gid, new IAsyncCallback<ChatGroup>() {
            @Override
            public void onComplete(ChatGroup value) {
                // A missing row, or a stored version older than gver, sends the request to the
                // server; a row at or above gver is returned as is.
                if(null == value || value.version < gver) {
                    AppService server = AppService.getInstance();
                    if(null != server){
                        List<Long> list = new ArrayList<Long>();
                        list.add(gid);
                        server.getGroupChatInfoByIDAsync(list, new IAsyncCallback<ApiDataResult<List<ChatGroup>>>() {
                            @Override
                            public void onComplete(ApiDataResult<List<ChatGroup>> value) {
                                ChatGroup group = new ChatGroup();
                                // Unlike the list methods, the server's result code is not checked
                                // here: any non-empty data list is used, and its first element is
                                // the answer.
                                if(null != value.data && value.data.size() > 0){
                                    final List<ChatGroup> groups = value.data;
                                    group = groups.get(0);
                                    // Deletes the stored row for this gid before writing the
                                    // server copies, then writes members and refreshes the
                                    // recent-contact entry for each returned group.
                                    udb.deleteChatGroupByGidAsync(gid, new AsyncCallbackWrapper<Void>(){
                                        @Override
                                        public void onComplete(Void v) {
                                            udb.replaceModelAsync(new AsyncCallbackWrapper<Void>(){
                                                @Override
                                                public void onComplete(Void value) {
                                                    for (ChatGroup item : groups){
                                                        udb.replaceModelAsync(new AsyncCallbackWrapper<Void>(){}, item.members.toArray(new ChatGroup.ChatGroupMember[item.members.size()]));
                                                        udb.updateRecentContactNameIcon(2, item.gid, item.name, item.image, null);
                                                    }
                                                }
                                            }, groups.toArray(new ChatGroup[groups.size()]));
                                        }
                                    });
                                }
                                // An empty or missing data list leaves group as a new empty
                                // ChatGroup. The answer does not wait for the delete and replace
                                // chain.
                                complete.onComplete(group);
                            }

                            @Override
                            public void onError(ErrorInfo error) {
                                complete.onComplete(groupRetn);
                            }
                        });
                        return;
                    }
                    // Without an AppService instance, a missing or outdated group comes back as
                    // the empty group.
                    complete.onComplete(groupRetn);
                }else if(null != value){
                    complete.onComplete(value);
                }else {
                    complete.onComplete(groupRetn);
                }
            }

            @Override
            public void onError(ErrorInfo error) {
                complete.onComplete(groupRetn);
            }
        });
    }

    /**
     * 优先从数据库中获取群组信息，如果数据库中没有对应的群组信息，则从网络中获取
     *
     * @param collection 一组群组ID
     */
    public static void safeGetChatGroupsByGidsAsync(IAsyncCallback<ChatGroup[]> callback, Collection<Long> collection)
    {
        // Converts the collection to an array and delegates, so duplicates and ordering behave as
        // in the varargs form.
        safeGetChatGroupsByGidsAsync(callback, collection.toArray(new Long[collection.size()]));
    }

    /**
     * 优先从数据库中获取群组信息，如果数据库中没有对应的群组信息，则从网络中获取
     *
     * @param gid 群组ID
     */
    public static void safeGetChatGroupByGidAsync(long gid, final IAsyncCallback<ChatGroup> complete)
    {
        safeGetChatGroupsByGidsAsync(new AsyncCallbackWrapper<ChatGroup[]>(){
            @Override
            public void onComplete(ChatGroup[] value) {
                // Yields null when the group is found nowhere or the lookup fails; the all-null
                // failure array also has a null first element. This differs from the
                // version-checked single lookup, which returns an empty group.
                complete.onComplete(null != value && value.length > 0 ? value[0] : null);
            }
        }, gid);
    }

    /**
     * 优先从数据库中获取群组信息，如果数据库中没有对应的群组信息，则从网络中获取；
     * 网络获取的结果写入数据库后才回调
     *
     * @param gids 一组群组ID
     */
    public static void safeGetChatGroupsByGidsSync(final IAsyncCallback<ChatGroup[]> complete, Long... gids){
        // Follows the same lookup as safeGetChatGroupsByGidsAsync; it differs only in when the
        // caller is answered after a server fetch.
        final ChatGroup[] lstRetn = new ChatGroup[gids.length];
        Map<Long, String> map = new HashMap<Long, String>();
        for(int i = 0; i < gids.length; ++i)
        {
            if(!map.containsKey(gids[i]))
            {
                map.put(gids[i], "");
            }
        }

        final List<Long> lstTmpGids = new ArrayList<Long>(map.keySet());
        final UserDbService udb = UserDbService.getCurrentUserInstance();
        if(lstTmpGids.size() > 0 && null != udb)
        {
            udb.getChatGroupsByGidsAsync(new IAsyncCallback<List<ChatGroup>>() {
                @Override
                public void onComplete(List<ChatGroup> value) {
                    final Map<Long, ChatGroup> dictGroups = new HashMap<Long, ChatGroup>(gids.length);
                    Runnable rOnComplete = new Runnable(){
                        @Override
                        public void run() {
                            List<ChatGroup> foundGroups = new ArrayList<ChatGroup>();
                            Map<Long, String> seen = new HashMap<Long, String>();
                            for(int k = 0; k < gids.length; ++k){
                                if(!seen.containsKey(gids[k]))
                                {
                                    ChatGroup found = dictGroups.get(gids[k]);
                                    if(null != found)
                                    {
                                        seen.put(gids[k], "");
                                        foundGroups.add(found);
                                    }
                                }
                            }
                            complete.onComplete(foundGroups.toArray(new ChatGroup[foundGroups.size()]));
                        }
                    };

                    for(ChatGroup group : value){
                        dictGroups.put(group.gid, group);
                        for(int j = 0; j < lstTmpGids.size(); ++j){
                            if(lstTmpGids.get(j) == group.gid){
                                lstTmpGids.remove(j);
                                break;
                            }
                        }
                    }

                    if(lstTmpGids.size() > 0){
                        AppService server = AppService.getInstance();
                        if(null != server){
                            server.getGroupChatInfoByIDAsync(lstTmpGids, new IAsyncCallback<ApiDataResult<List<ChatGroup>>>() {
                                @Override
                                public void onComplete(ApiDataResult<List<ChatGroup>> value) {
                                    // The answer is deferred until the group rows are written, so
                                    // on success the returned groups are already in the database;
                                    // member rows and recent-contact updates are still only
                                    // scheduled.
                                    if(value.resultCode == 0 && null != value.data && value.data.size() != 0){
                                        final List<ChatGroup> groups = value.data;
                                        for(ChatGroup item : groups)
                                        {
                                            dictGroups.put(item.gid, item);
                                        }
                                        // 保存数据到数据库中
                                        udb.replaceModelAsync(new AsyncCallbackWrapper<Void>(){
                                            @Override
                                            public void onComplete(Void value) {
                                                for(ChatGroup grpNetTmp : groups)
                                                {
                                                    UserDbService.getCurrentUserInstance().replaceModelAsync(new AsyncCallbackWrapper<Void>(){}, grpNetTmp.members.toArray(new ChatGroup.ChatGroupMember[grpNetTmp.members.size()]));
                                                    udb.updateRecentContactNameIcon(2, grpNetTmp.gid, grpNetTmp.name, grpNetTmp.image, null);
                                                }
                                                // Runs after the member writes and recent-contact
                                                // updates are scheduled, so those may still be
                                                // pending when the caller is notified.
                                                rOnComplete.run();
                                            }

                                            @Override
                                            public void onError(ErrorInfo error) {
                                                // A failed database write still answers the caller
                                                // with the merged results, including the server rows
                                                // that were not saved.
                                                rOnComplete.run();
                                            }
                                        }, groups.toArray(new ChatGroup[groups.size()]));
                                    } else {
                                        // An empty or failed server reply answers with database
                                        // rows only, since nothing was written.
                                        rOnComplete.run();
                                    }
                                }

                                @Override
                                public void onError(ErrorInfo error) {
                                    rOnComplete.run();
                                }
                            });
                            return;
                        }
                    }
                    rOnComplete.run();
                }

                @Override
                public void onError(ErrorInfo error) {
                    // As in the other list lookups, a failed database query returns the all-null
                    // array without trying the server.
                    complete.onComplete(lstRetn);
                }
            }, lstTmpGids.toArray(new Long[lstTmpGids.size()]));
            return;
        }
        complete.onComplete(lstRetn);
    }

    /**
     * 优先从数据库中获取群组信息，如果数据库中没有对应的群组信息，则从网络中获取
     *
     * @param callback IAsyncCallback<ChatGroup[]> 一组群组信息
     * @param gids 一组群组ID
     */
    public static void safeGetChatGroupsByGidsSync(IAsyncCallback<ChatGroup[]> callback, Collection<Long> gids)
    {
        // Converts the collection and delegates to the varargs form, so the caller is answered
        // only after any server results have been written to the database.
        safeGetChatGroupsByGidsSync(callback, gids.toArray(new Long[gids.size()]));
    }
}
