/*
 * Wraps a contact with the initial used to group it, and has a serializable holder for a list of
 * chosen users.
 */
package com.welnoto.ischool.model;

import java.io.Serializable;
import java.util.List;

/**
 * 通讯录中的联系人
 */
public class ContactUser {
    public User user;
    /**
     * 姓名首字母，用于分组和索引
     */
    public String username_initial;

    /**
     * 选中的联系人
     */
    public static class SelectListUser implements Serializable {
        public List<User> users;
    }
}
