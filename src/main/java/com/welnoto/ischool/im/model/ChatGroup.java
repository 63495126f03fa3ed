/*
 * A group chat's data model that is filled both from JSON and from database rows. Two private
 * after-fill methods complete it. After a database fill, the member list is loaded from the
 * current user's database service by gid. After a JSON fill, each parsed member is stamped with
 * this group's gid. ChatGroupMember carries a permission bitmask built from the PERMISSION_ flags.
 */
package com.welnoto.ischool.im.model;

import android.database.Cursor;

import com.welnoto.ischool.db.DbCustomFill;
import com.welnoto.ischool.db.DbDataPrimaryKey;
import com.welnoto.ischool.db.DbIgnore;
import com.welnoto.ischool.db.DbRowId;
import com.welnoto.ischool.db.IDbModel;
import com.welnoto.ischool.db.UserDbService;
import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonAlias;
import com.welnoto.ischool.net.json.JsonCustomFill;
import com.welnoto.ischool.net.json.JsonIgnore;
import com.welnoto.ischool.net.json.JsonList;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Group rows are keyed by gid, which is also the key used to load and stamp members.
 */
@DbDataPrimaryKey("gid")
@JsonCustomFill
@DbCustomFill
public class ChatGroup implements IJsonModel, IDbModel, Serializable {

    public long gid;
    public String name;
    public String image;
    public int max_members;
    public long setting;
    /**
     * The alias string names two JSON keys, gver and version, for this one field.
     */
    @JsonAlias("gver,version")
    public int version;

    /**
     * This field is kept only in memory and is never read from JSON or stored in a row.
     */
    @DbIgnore
    @JsonIgnore
    public RecentContact lastContactRecord;

    /**
     * Members are not stored in the group row; they come from the member list in JSON or are
     * reloaded after a database fill.
     */
    @DbIgnore
    @JsonList(itemType = ChatGroupMember.class)
    public List<ChatGroupMember> members;

    /**
     * With no current user database service, members keeps its value, possibly null. The cursor is
     * not read.
     */
    private void onAfterFillDbModel(Cursor cursor){
        UserDbService userService = UserDbService.getCurrentUserInstance();
        if(userService != null){
            members = userService.getChatGroupMemberList(gid);
        }
    }

    /**
     * Members come in the JSON without a group id (gid is JsonIgnore on the member), so each one
     * is stamped with this group's gid. If the JSON has no member list and members is null, there
     * is nothing to stamp.
     */
    private void onAfterFillJsonModel(JSONObject jsonObject){
        if(members == null){
            return;
        }
        for(ChatGroupMember member : members){
            member.gid = gid;
        }
    }

    /**
     * A group member whose permission field combines the PERMISSION_ bits defined below.
     */
    public static class ChatGroupMember implements IJsonModel, IDbModel, Serializable{
        /**
         * A value of zero sets no bits, so a plain member can do nothing beyond belonging.
         */
        public static final long PERMISSION_IS_MBR = 0;
        public static final long PERMISSION_MSG_RECV = 0x1;
        public static final long PERMISSION_MSG_SEND = 0x1 << 1;
        public static final long PERMISSION_MBR_ADD = 0x1 << 2;
        public static final long PERMISSION_MBR_DEL = 0x1 << 3;
        public static final long PERMISSION_MBR_QUIT = 0x1 << 4;
        public static final long PERMISSION_GRP_DEL = 0x1 << 5;
        public static final long PERMISSION_NAME_SLF = 0x1 << 6;
        public static final long PERMISSION_NAME_OTR = 0x1 << 7;
        public static final long PERMISSION_GRP_NAME = 0x1 << 8;
        public static final long PERMISSION_GRP_LOGO = 0x1 << 9;


        /**
         * The shift runs in int arithmetic: (1 << 16) - 1 = 65535 = 0xFFFF, the low 16 bits. That
         * covers all ten defined flags (bits 0 to 9) and six spare bits.
         */
        public static final long PERMISSION_ADMIN = (0x1 << 16) - 1;
        /**
         * The mask is bits 0, 1, 2, 4, 6, 8 and 9, which is 1+2+4+16+64+256+512 = 855. It leaves
         * out MBR_DEL, GRP_DEL and NAME_OTR.
         */
        public static final long PERMISSION_DEFAULT = PERMISSION_MSG_RECV | PERMISSION_MSG_SEND |
                PERMISSION_MBR_QUIT | PERMISSION_NAME_SLF | PERMISSION_GRP_NAME | PERMISSION_GRP_LOGO | PERMISSION_MBR_ADD; //初始隐私

        /**
         * This is the local row id and is never sent in JSON.
         */
        @JsonIgnore
        @DbRowId
        public long id;

        public long uid;

        /**
         * This value is absent from member JSON; the enclosing group's after-JSON hook fills it
         * in.
         */
        @JsonIgnore
        public long gid;

        public String nickname;

        /**
         * Test a right with (permission & FLAG) != 0.
         */
        public long permission;

    }
}
