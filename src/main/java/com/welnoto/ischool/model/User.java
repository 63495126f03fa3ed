package com.welnoto.ischool.model;

import com.welnoto.ischool.db.DbDataPrimaryKey;
import com.welnoto.ischool.db.DbIgnore;
import com.welnoto.ischool.db.IDbModel;

/**
 * 用户（联系人），本地存于User表
 */
@DbDataPrimaryKey("uid")
public class User extends UserBase implements IDbModel {
    public String jid;
    /**
     * 1 男，0 女
     */
    public int gender;
    public String mobile;
    public String signature;
    public boolean activated;
    @DbIgnore
    public boolean activatedNotice;
    public boolean isVipp;
    public int vipLevel;
    public int vippLevel;
    /**
     * 用户在各圈子中的身份与备注名，每个圈子一项"[gid:identity]nickName"，
     * 例如"[12:3]小明妈妈[15:2]"
     */
    public String groupsIdentity;

    /**
     * Returns the entry of groupsIdentity for gid as a Group holding that gid and the nick name
     * (null when the entry has none), or null when the user has no entry for gid.
     */
    public static Group getGroup(String groupsIdentity, long gid) {
        // A null string means no entry. The colon in the search keeps gid 1 from matching "[12:".
        int start = groupsIdentity == null ? -1 : groupsIdentity.indexOf("[" + gid + ":");
        if (start < 0) {
            return null;
        }
        // If no ']' follows, indexOf gives -1, so nameStart is 0 and the entry is unreadable.
        int nameStart = groupsIdentity.indexOf(']', start) + 1;
        if (nameStart == 0) {
            return null;
        }
        // The nick name runs to the next '[' or to the end. In "[12:3]小明妈妈[15:2]", gid 12 gives
        // "小明妈妈".
        int nameEnd = groupsIdentity.indexOf('[', nameStart);
        String nickName = groupsIdentity.substring(nameStart, nameEnd < 0 ? groupsIdentity.length() : nameEnd);
        Group group = new Group();
        group.gid = gid;
        // An empty nick name becomes null; in the example, gid 15 gives a Group with a null
        // nickName.
        group.nickName = nickName.length() > 0 ? nickName : null;
        return group;
    }
}
