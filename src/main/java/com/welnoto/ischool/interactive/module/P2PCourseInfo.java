package com.welnoto.ischool.interactive.module;

import com.welnoto.ischool.net.json.IJsonModel;

import java.io.Serializable;

/**
 * A classroom TV's class that this device joins: the TV's uuid, the one given to this device and
 * the class's id.
 */
public class P2PCourseInfo implements IJsonModel, Serializable {
    /**
     * Being Serializable, it can travel in an Intent extra or a Bundle.
     */
    public String master_uuid;
    public String slave_uuid;
    public String id;
}
