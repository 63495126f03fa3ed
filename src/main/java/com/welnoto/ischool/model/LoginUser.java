/*
 * Signed-in user: extends User with session, password and deployment data. Fields marked DbIgnore
 * are kept out of the database, and the password is left out of JSON mapping.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.db.DbIgnore;
import com.welnoto.ischool.net.json.JsonIgnore;

public class LoginUser extends User {
    /**
     * Fixed so serialized instances stay readable while the field set is unchanged.
     */
    private static final long serialVersionUID = 5729562816826302799L;
    /**
     * 用户登陆状态
     */
    @DbIgnore
    public String suid;
    /**
     * 用户密码
     */
    @JsonIgnore
    public String password;
    /**
     * 用户是否需要修改密码
     */
    @DbIgnore
    public boolean needChangePassword;

    @DbIgnore
    public boolean isNewUser;//是否新用户
    /**
     * 活动专题中Groupon用户优惠政策提示标识
     */
    @DbIgnore
    public boolean isGrouponDisplay;
    /**
     * 用户升级信息
     */
    @DbIgnore
    public UpgradeInfo update;
    /**
     * 各种任务的结果（保存于本地）
     */
    @DbIgnore
    public int userTaskState;

    /**
     * 所属的学校域名
     */
    @DbIgnore
    public String domain;
    /**
     * 渠道号 0 常规渠道;1-10 新浪微盘渠道;20-30 BAT渠道
     * 根据不同的渠道 显示不同的一元解疑套餐 具体套餐号 参见 AskAnswered
     */
    @DbIgnore
    public int channelType;
    
    /**
     * 用户所在学校的独立部署信息
     */
    @DbIgnore
    public DeployInfo deploy;

    @Override
    public String toString() {
        return "LoginUser{" +
                "suid='" + suid + '\'' +
                ", password='" + (password != null ? "***" : null) + '\'' +
                ", needChangePassword=" + needChangePassword +
                ", isNewUser=" + isNewUser +
                ", isGrouponDisplay=" + isGrouponDisplay +
                ", update=" + update +
                ", userTaskState=" + userTaskState +
                ", domain='" + domain + '\'' +
                ", channelType=" + channelType +
                '}';
    }
}
