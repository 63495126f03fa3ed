/*
 * Keeps a cached set of the user ids stored in the local user database, and fetches user records
 * from the remote service to save them back into that database. A static sparse array is the
 * cache. Every read and write of it holds one lock object. It is loaded from the database on first
 * use and grows each time fetched users are saved. The lookup methods read the database first, ask
 * AppService only for the ids not found, and give the caller an array that lines up with the
 * requested ids. The update methods fetch every requested id from the server while keeping some
 * fields from the local rows. All results travel through nested callbacks.
 */
package com.welnoto.ischool.biz;

import android.annotation.SuppressLint;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;

import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.db.UserDbService;
import com.welnoto.ischool.model.User;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class UserManager {
    /**
     * Works as a set of positive user ids known to be stored locally; every value put here is
     * null. It stays null until a database load completes, and stays null for good while no
     * current UserDbService instance exists.
     */
    private static LongSparseArray<Object> mUsersId;
    /**
     * Lock held while the set is built, read or extended, including inside the callbacks that do
     * so.
     */
    private static Object mUsersIdLock = new Object();

    /**
     * Gives one Boolean per id, in the same order as userIds, true only if the id is positive and
     * present in the set. For example, ids {5, 0, 9} with only 5 stored gives [true, false,
     * false]. The set is loaded first if it has not been loaded yet.
     */
    public static void checkUserInLocalAsync(final Long[] userIds, final IAsyncCallback<List<Boolean>> listener) {
        checkAndInitUserIds(new AsyncCallbackWrapper<Void>(listener) {
            @Override
            public void onComplete(Void aVoid) {
                synchronized (mUsersIdLock) {
                    List<Boolean> list = new LinkedList<Boolean>();
                    for (Long id : userIds) {
                        list.add(id > 0 && mUsersId.indexOfKey(id) >= 0);
                    }

                    // The listener is called while the lock is still held, so it runs before any
                    // other thread can change the set.
                    if (listener != null) listener.onComplete(list);
                }
            }
        });
    }

    /**
     * Loads all locally stored user ids once, then reports completion.
     */
    private static void checkAndInitUserIds(final IAsyncCallback<Void> listener) {
        synchronized (mUsersIdLock) {
            // Only a call that finds the set unloaded queries the database; once loaded, the
            // listener completes at once. If the query's callback arrives after this block exits,
            // the set is still null, so a call made in that window starts a second load, and the
            // later result replaces the earlier set.
            if (mUsersId == null) {
                UserDbService currentUserInstance = UserDbService.getCurrentUserInstance();
                if (currentUserInstance != null) {
                    currentUserInstance.getAllUserIdsAsync(new AsyncCallbackWrapper<List<Long>>(listener) {
                        @Override
                        public void onComplete(List<Long> longs) {
                            synchronized (mUsersIdLock) {
                                // The set is sized to the list, and non-positive ids are skipped,
                                // so it can end up smaller than the list.
                                mUsersId = new LongSparseArray<Object>(longs.size());
                                for (int i = 0; i < longs.size(); i++) {
                                    Long id = longs.get(i);
                                    if (id > 0) mUsersId.put(id, null);
                                }

                                if (listener != null) {
                                    listener.onComplete(null);
                                }
                            }
                        }
                    });
                } else {
                    // With no database instance nothing is cached, so the next call tries the load
                    // again.
                    if (listener != null) {
                        listener.onError(new IAsyncCallback.ErrorInfo(new RuntimeException("UserDbService.getCurrentUserInstance() is null")));
                    }
                }
            } else {
                if (listener != null) {
                    listener.onComplete(null);
                }
            }
        }
    }

    /**
     * Adds the ids of newly saved users to the set and skips non-positive ones. No listener is
     * given, so callers never wait for this, and a failed load leaves the ids out.
     */
    private static void updateUserIdsAsync(final Long[] userIds) {
        checkAndInitUserIds(new AsyncCallbackWrapper<Void>() {
            @Override
            public void onComplete(Void aVoid) {
                synchronized (mUsersIdLock) {
                    for (int i = 0; i < userIds.length; i++) {
                        if (userIds[i] > 0) {
                            mUsersId.put(userIds[i], null);
                        }
                    }
                }
            }
        });
    }

    /**
     * Fetches from the server only the positive ids that are not in the local set, saves them, and
     * then signals completion with null. The callback also completes with null when nothing is
     * missing, when there is no database or service, and when the server answers with a non-zero
     * result code.
     */
    public static void checkAndPullUsersAsync(final Long[] usersId, final IAsyncCallback<Void> callback) {
        checkUserInLocalAsync(usersId, new AsyncCallbackWrapper<List<Boolean>>(callback) {
            @Override
            public void onComplete(List<Boolean> booleans) {
                List<Long> list = new LinkedList<Long>();
                for (int i = 0; i < booleans.size(); i++) {
                    // booleans was built from usersId in the same order and length, so index i
                    // matches. For example, ids {3, 0, 8} with flags [true, false, false] collect
                    // only 8, because 0 is filtered out.
                    if (usersId[i] > 0 && booleans.get(i) == false) {
                        list.add(usersId[i]);
                    }
                }

                final UserDbService udb = UserDbService.getCurrentUserInstance();
                if (list.size() > 0 && udb != null) {
                    AppService instance = AppService.getInstance();
                    if (instance != null) {
                        // Missing ids go to the server as one comma-joined string, for example
                        // "8,12".
                        instance.getUsersInfoAsync(TextUtils.join(",", list), new AsyncCallbackWrapper<ApiDataResult<List<User>>>(callback) {
                            @Override
                            public void onComplete(final ApiDataResult<List<User>> newUsersRs) {
                                if (newUsersRs.resultCode == 0) {
                                    udb.replaceModelAsync(new AsyncCallbackWrapper<Void>(callback) {
                                        @Override
                                        public void onComplete(Void aVoid) {
                                            // Runs once the save has finished. It collects the
                                            // returned uids so they can be added to the id set.
                                            Long[] ls = new Long[newUsersRs.data.size()];
                                            for (int j = 0; j < newUsersRs.data.size(); j++) {
                                                ls[j] = newUsersRs.data.get(j).uid;

                                                newUsersRs.data.get(j).groupsIdentity = "";
                                            }

                                            updateUserIdsAsync(ls);
                                            super.onComplete(aVoid);
                                        }
                                    }, newUsersRs.data.toArray(new User[newUsersRs.data.size()]));
                                } else if (callback != null) {
                                    callback.onComplete(null);
                                }
                            }
                        });
                        // Returning here keeps the fallback completion below from firing a second
                        // time once the server request has started.
                        return;
                    }
                }
                // Reached when no ids are missing, no database instance exists, or AppService is
                // unavailable.
                if (callback != null) callback.onComplete(null);
            }
        });
    }

    /**
     * Returns an array as long as usersId and in the same order. A repeated id gets the same
     * record, and an id found neither locally nor on the server stays null. Records found by the
     * server are saved in the background and added to the id set, but complete is called without
     * waiting for that save. Every failure still ends in onComplete, never onError.
     */
    public static void safeGetUsersByUidsAsync(final IAsyncCallback<User[]> complete, final Long... usersId) {
        final User[] lstRetn = new User[usersId.length];
        // The map removes repeated ids so each is looked up once. For example, {4, 4, 7} becomes
        // [4, 7] in HashMap key order, which does not matter because results are later matched by
        // id.
        Map<Long, String> map = new HashMap<>();
        for (int i = 0; i < usersId.length; i++) {
            if (!map.containsKey(usersId[i])) {
                map.put(usersId[i], "");
            }
        }
        final List<Long> lstTmpUids = new ArrayList<>(map.keySet());

        final UserDbService udb = UserDbService.getCurrentUserInstance();
        // With no ids or no database, complete gets an array of nulls of the requested length
        // (empty for empty input).
        if (lstTmpUids.size() > 0 && udb != null) {
            udb.getUsersByUidsAsync(new IAsyncCallback<List<User>>() {
                @Override
                @SuppressLint("UseSparseArrays")
                public void onComplete(List<User> list) {
                    final Map<Long, User> dictUsers = new HashMap<>(usersId.length);
                    // Rebuilds the result by position from dictUsers. For example, ids {4, 4, 7}
                    // with only 4 found give [u4, u4, null].
                    final Runnable rOnComplete = new Runnable() {
                        public void run() {
                            for (int j = 0; j < usersId.length; j++) {
                                User user = dictUsers.get(usersId[j]);
                                lstRetn[j] = user;
                            }
                            complete.onComplete(lstRetn);
                        }
                    };

                    // Takes each locally found id out of lstTmpUids, so what remains is exactly
                    // the ids the server must supply.
                    for (User user : list) {
                        dictUsers.put(user.uid, user);
                        for (int j = 0; j < lstTmpUids.size(); j++) {
                            // The Long is unboxed, so ids compare by value rather than by object
                            // identity.
                            if (lstTmpUids.get(j).longValue() == user.uid) {
                                lstTmpUids.remove(j);
                                break;
                            }
                        }
                    }

                    if (lstTmpUids.size() > 0) {
                        AppService instance = AppService.getInstance();
                        if (instance != null) {
                            instance.getUsersInfoAsync(TextUtils.join(",", lstTmpUids),
                                    new IAsyncCallback<ApiDataResult<List<User>>>() {
                                        @Override
                                        public void onComplete(final ApiDataResult<List<User>> newUsersRs) {
                                            if (newUsersRs.resultCode == 0) {
                                                for (User user : newUsersRs.data) {
                                                    // groupsIdentity is cleared on each fetched user
                                                    // before it is stored in the map and saved, so
                                                    // callers see the cleared value.
                                                    user.groupsIdentity = "";
                                                    dictUsers.put(user.uid, user);
                                                }

                                                // The save is started but not awaited, and
                                                // rOnComplete runs right after it.
                                                udb.replaceModelAsync(new AsyncCallbackWrapper<Void>() {
                                                    @Override
                                                    public void onComplete(Void aVoid) {
                                                        Long[] ls = new Long[newUsersRs.data.size()];
                                                        for (int j = 0; j < newUsersRs.data.size(); j++) {
                                                            ls[j] = newUsersRs.data.get(j).uid;
                                                        }

                                                        updateUserIdsAsync(ls);
                                                    }
                                                }, newUsersRs.data.toArray(new User[newUsersRs.data.size()]));
                                            }
                                            // Runs for a non-zero result code too, in which case
                                            // the server-only ids stay null.
                                            rOnComplete.run();
                                        }

                                        @Override
                                        public void onError(IAsyncCallback.ErrorInfo info) {
                                            rOnComplete.run();
                                        }
                                    });
                        } else {
                            rOnComplete.run();
                        }
                    } else {
                        rOnComplete.run();
                    }
                }

                @Override
                public void onError(IAsyncCallback.ErrorInfo info) {
                    // A failed database read gives the caller an all-null array rather than an
                    // error.
                    complete.onComplete(lstRetn);
                }
            }, lstTmpUids.toArray(new Long[lstTmpUids.size()]));
        } else {
            complete.onComplete(lstRetn);
        }
    }

    /**
     * Copies the collection into an array, keeping its iteration order, and uses the varargs
     * version.
     */
    public static void safeGetUsersByUidsAsync(IAsyncCallback<User[]> callback, Collection<Long> collection) {
        safeGetUsersByUidsAsync(callback, collection.toArray(new Long[collection.size()]));
    }

    /**
     * Looks up one id. The result array has length 1, so the callback gets users[0], which is null
     * when the user is found nowhere.
     */
    public static void safeGetUserByUidAsync(long uid, final IAsyncCallback<User> complete) {
        safeGetUsersByUidsAsync(new AsyncCallbackWrapper<User[]>() {
            @Override
            public void onComplete(User[] users) {
                complete.onComplete(users != null && users.length > 0 ? users[0] : null);
            }
        },
                uid);
    }

    public static void safeGetUsersByUidsSync(IAsyncCallback<User[]> callback, Collection<Long> collection) {
        safeGetUsersByUidsSync(callback, collection.toArray(new Long[collection.size()]));
    }

    /**
     * Works like safeGetUsersByUidsAsync, except that after a successful server fetch it waits
     * until the database save reports success or failure before calling complete. So fetched users
     * are stored by the time the caller sees them, unless the save failed.
     */
    public static void safeGetUsersByUidsSync(final IAsyncCallback<User[]> complete, final Long... usersId) {
        final User[] lstRetn = new User[usersId.length];
        Map<Long, String> map = new HashMap<>();
        for (int i = 0; i < usersId.length; i++) {
            if (!map.containsKey(usersId[i])) {
                map.put(usersId[i], "");
            }
        }
        final List<Long> lstTmpUids = new ArrayList<>(map.keySet());

        final UserDbService udb = UserDbService.getCurrentUserInstance();
        if (lstTmpUids.size() > 0 && udb != null) {
            udb.getUsersByUidsAsync(new IAsyncCallback<List<User>>() {
                @Override
                @SuppressLint("UseSparseArrays")
                public void onComplete(List<User> list) {
                    final Map<Long, User> dictUsers = new HashMap<>(usersId.length);
                    final Runnable rOnComplete = new Runnable() {
                        public void run() {
                            for (int j = 0; j < usersId.length; j++) {
                                User user = dictUsers.get(usersId[j]);
                                lstRetn[j] = user;
                            }
                            complete.onComplete(lstRetn);
                        }
                    };

                    for (User user : list) {
                        dictUsers.put(user.uid, user);
                        for (int j = 0; j < lstTmpUids.size(); j++) {
                            if (lstTmpUids.get(j).longValue() == user.uid) {
                                lstTmpUids.remove(j);
                                break;
                            }
                        }
                    }

                    if (lstTmpUids.size() > 0) {
                        AppService instance = AppService.getInstance();
                        if (instance != null) {
                            instance.getUsersInfoAsync(TextUtils.join(",", lstTmpUids),
                                    new IAsyncCallback<ApiDataResult<List<User>>>() {
                                        @Override
                                        public void onComplete(final ApiDataResult<List<User>> newUsersRs) {
                                            // If resultCode is not 0, any ids not found locally
                                            // come back as null.
                                            if (newUsersRs.resultCode == 0) {
                                                for (User user : newUsersRs.data) {
                                                    user.groupsIdentity = "";
                                                    dictUsers.put(user.uid, user);
                                                }

                                                udb.replaceModelAsync(new AsyncCallbackWrapper<Void>() {
                                                    @Override
                                                    public void onComplete(Void aVoid) {
                                                        Long[] ls = new Long[newUsersRs.data.size()];
                                                        for (int j = 0; j < newUsersRs.data.size(); j++) {
                                                            ls[j] = newUsersRs.data.get(j).uid;
                                                        }

                                                        updateUserIdsAsync(ls);

                                                        // The id set update is only started here, and the
                                                        // result is delivered without waiting for it.
                                                        rOnComplete.run();
                                                    }

                                                    @Override
                                                    public void onError(IAsyncCallback.ErrorInfo info) {
                                                        // A failed save still delivers the fetched users,
                                                        // because dictUsers was filled before saving.
                                                        rOnComplete.run();
                                                    }
                                                }, newUsersRs.data.toArray(new User[newUsersRs.data.size()]));
                                            } else {
                                                // A non-zero result code completes right away,
                                                // without saving.
                                                rOnComplete.run();
                                            }
                                        }

                                        @Override
                                        public void onError(IAsyncCallback.ErrorInfo info) {
                                            rOnComplete.run();
                                        }
                                    });
                        } else {
                            rOnComplete.run();
                        }
                    } else {
                        rOnComplete.run();
                    }
                }

                @Override
                public void onError(IAsyncCallback.ErrorInfo info) {
                    complete.onComplete(lstRetn);
                }
            }, lstTmpUids.toArray(new Long[lstTmpUids.size()]));
        } else {
            complete.onComplete(lstRetn);
        }
    }

    /**
     * Reads the current local rows for the ids to capture each user's mobile and groupsIdentity,
     * then refetches all ids from the server through the private overload. A failed database read
     * is passed to callback.onError unchanged.
     */
    public static void updateUsersByUidsAsync(IAsyncCallback<List<User>> callback, Long... usersId) {
        UserDbService currentUserInstance = UserDbService.getCurrentUserInstance();
        final LongSparseArray<String> mobileMapping = new LongSparseArray<String>();
        final LongSparseArray<String> groupMapping = new LongSparseArray<String>();
        if (currentUserInstance != null) {
            final Long[] finalUserIds = usersId;
            final IAsyncCallback<List<User>> finalComplete = callback;
            // The ids are passed to the database as one comma-joined string.
            currentUserInstance.getUserListByIdsAsync(TextUtils.join(",", usersId), new IAsyncCallback<List<User>>() {
                @Override
                public void onError(IAsyncCallback.ErrorInfo info) {
                    finalComplete.onError(info);
                }

                @Override
                public void onComplete(List<User> list) {
                    for (User user : list) {
                        // append falls back to a normal insert when keys do not arrive in
                        // increasing order, so the row order of list does not matter.
                        mobileMapping.append(user.uid, user.mobile);
                        groupMapping.append(user.uid, user.groupsIdentity);
                    }

                    updateUsersByUidsAsync(finalComplete, mobileMapping, groupMapping, finalUserIds);
                }
            });
        } else {
            // Without a database instance, nothing is read and the caller gets onError.
            callback.onError(new IAsyncCallback.ErrorInfo(new Throwable("Can get DB instance")));
        }
    }

    /**
     * Server data replaces local rows, except for two fields. A non-null local mobile is kept. The
     * group identity is always taken from the local row, and it becomes null for users that have
     * no local row. If resultCode is not 0, the callback gets onError. An empty id list or a
     * missing AppService ends in a "System error" onError.
     */
    private static void updateUsersByUidsAsync(final IAsyncCallback<List<User>> complete, final LongSparseArray<String> mobileMapping, final LongSparseArray<String> groupMapping, Long... ls) {
        final UserDbService udb = UserDbService.getCurrentUserInstance();
        if (udb == null) {
            complete.onError(new IAsyncCallback.ErrorInfo(new Throwable("Can get DB instance")));
            return;
        }

        // Every id is sent to the server, including ids that already have local rows, so local
        // data is replaced.
        if (ls.length > 0) {
            AppService instance = AppService.getInstance();
            if (instance != null) {
                instance.getUsersInfoAsync(TextUtils.join(",", ls), new IAsyncCallback<ApiDataResult<List<User>>>() {
                    @Override
                    public void onComplete(final ApiDataResult<List<User>> newUsersRs) {
                        if (newUsersRs.resultCode == 0) {
                            final Long[] uids = new Long[newUsersRs.data.size()];
                            for (int i = 0; i < newUsersRs.data.size(); i++) {
                                uids[i] = newUsersRs.data.get(i).uid;

                                // A non-null local mobile overrides the server value. For example,
                                // local "123" stays even if the server sends another number. A
                                // null or missing local mobile keeps the server's value.
                                if (mobileMapping.get(uids[i]) != null) {
                                    newUsersRs.data.get(i).mobile = mobileMapping.get(uids[i]);
                                }

                                // A uid with no local row gets null here, because the lookup
                                // misses.
                                newUsersRs.data.get(i).groupsIdentity = groupMapping.get(uids[i]);
                            }

                            // The save goes first. The id set is extended only after a successful
                            // save, but the fetched list reaches complete either way.
                            udb.replaceModelAsync(new AsyncCallbackWrapper<Void>() {
                                @Override
                                public void onComplete(Void aVoid) {
                                    updateUserIdsAsync(uids);

                                    if (complete != null) complete.onComplete(newUsersRs.data);
                                }

                                @Override
                                public void onError(IAsyncCallback.ErrorInfo info) {
                                    if (complete != null) complete.onComplete(newUsersRs.data);
                                }
                            }, newUsersRs.data.toArray(new User[newUsersRs.data.size()]));
                        } else if (complete != null) {
                            complete.onError(new IAsyncCallback.ErrorInfo(new Throwable("System error")));
                        }
                    }

                    @Override
                    public void onError(IAsyncCallback.ErrorInfo info) {
                        if (complete != null) complete.onError(info);
                    }
                });

                // Returning stops the code from falling through to the "System error" below once
                // the request has started.
                return;
            }
        }

        complete.onError(new IAsyncCallback.ErrorInfo(new Throwable("System error")));
    }

    /**
     * Copies the collection into an array and uses the public varargs version, which reads local
     * rows first.
     */
    public static void updateUsersByUidsAsync(IAsyncCallback<List<User>> complete, Collection<Long> usersId) {
        updateUsersByUidsAsync(complete, usersId.toArray(new Long[usersId.size()]));
    }
}
