/*
 * Returned after setting an avatar: the new avatar and a task award object.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

import java.io.Serializable;

public class SetAvatarResult implements IJsonModel, Serializable {
    public String avatar;
    public UserTaskAward userTaskAward;
}
