/*
 * Resolves resource ids to strings, colors, drawables, layouts and mipmaps, and can swap in a
 * variant for the current role. init must run first: it stores the Application and picks the role
 * once, and both static fields are read by every lookup that resolves by role. A getter that
 * reaches sApp before init fails with a NullPointerException.
 */
package com.welnoto.ischool.util;

import android.app.Application;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.welnoto.ischool.common.ProjectVersion;

/**
 * Reads the app's resources by id. The one-argument forms let a resource of the same name with the
 * role's suffix ("_teacher", "_parent", "_master") stand in for it when one exists; passing false
 * as the second argument reads the resource itself.
 */
public class ResourceHelper {

    private static Application sApp;
    private static String sRole;

    public static void init(Application app) {
        sApp = app;
        // Teacher is checked before parent, and any build that is neither gets master, so sRole is
        // never null after init.
        sRole = ProjectVersion.isTeacher() ? "teacher" : ProjectVersion.isParent() ? "parent" : "master";
    }

    public static String getString(int id) {
        return getString(id, true);
    }

    public static String getString(int id, boolean byRole) {
        return sApp.getResources().getString(getId(id, "string", byRole));
    }

    /**
     * This form always resolves by role. A call with one boolean argument binds to getString(int,
     * boolean), not here, because Java prefers the fixed-arity overload.
     */
    public static String getString(int id, Object... formatArgs) {
        return sApp.getResources().getString(getId(id, "string", true), formatArgs);
    }

    public static int getColor(int id) {
        return getColor(id, true);
    }

    public static int getColor(int id, boolean byRole) {
        return ContextCompat.getColor(sApp, getId(id, "color", byRole));
    }

    public static Drawable getDrawable(int id) {
        return ContextCompat.getDrawable(sApp, getId(id, "drawable", true));
    }

    public static int getLayoutId(int id) {
        return getLayoutId(id, true);
    }

    public static int getLayoutId(int id, boolean byRole) {
        return getId(id, "layout", byRole);
    }

    public static int getMipmapId(int id) {
        return getMipmapId(id, true);
    }

    public static int getMipmapId(int id, boolean byRole) {
        return getId(id, "mipmap", byRole);
    }

    private static int getId(int id, String type, boolean byRole) {
        if (!byRole) {
            return id;
        }
        Resources res = sApp.getResources();
        // The variant's name is the base entry name, "_" and the role, looked up in the same type
        // and package. For example, entry "title" for a teacher looks up "title_teacher".
        int roleId = res.getIdentifier(res.getResourceEntryName(id) + "_" + sRole, type, res.getResourcePackageName(id));
        // getIdentifier returns 0 when no such resource exists, so the base id is kept.
        return roleId != 0 ? roleId : id;
    }
}
