/*
 * Writes a class group into the logged-in user's database, writes it again with a changed name,
 * then reads it and renames it through the same service. Logging in comes first so the service has
 * a user, and resetInstance() makes getCurrentUserInstance() build a new instance for that user.
 */
package com.welnoto.ischool.db;

import static org.junit.Assert.assertEquals;

import com.welnoto.ischool.StandInTest;
import com.welnoto.ischool.model.Group;

import org.junit.Test;

import java.util.List;

public class UserDbServiceTest extends StandInTest {

    @Test
    public void storesAGroupInTheLoggedInUsersDatabaseReadsItBackAndUpdatesIt() {
        login(WANG, WANG_PASSWORD);
        UserDbService.resetInstance();
        UserDbService db = UserDbService.getCurrentUserInstance();
        Group group = new Group();
        group.gid = 1001;
        group.groupType = Group.GROUP_TYPE_CLASS;
        group.nickName = "三(1)班";
        group.schoolid = 900;
        group.teacherUid = 201;
        Reply<Void> saved = new Reply<>();
        db.replaceModelAsync(saved, group);
        saved.get();
        group.nickName = "三(1)班 新";
        Reply<Void> savedAgain = new Reply<>();
        // Saving the same gid again must replace the row rather than add one, so the read below
        // finds a single group with the newer name and its other fields unchanged.
        db.replaceModelAsync(savedAgain, group);
        savedAgain.get();

        Reply<List<Group>> read = new Reply<>();
        db.getGroupListByGroupTypeAsync(Group.GROUP_TYPE_CLASS, read);
        assertEquals(1, read.get().size());
        Group stored = read.get().get(0);
        assertEquals("三(1)班 新", stored.nickName);
        assertEquals(900, stored.schoolid);
        assertEquals(201, stored.teacherUid);

        Reply<Void> renamed = new Reply<>();
        // Renaming by gid changes the stored nickName, which is read back through the unfiltered
        // group list.
        db.updateGroupNameAsync(1001, "三年级一班", renamed);
        renamed.get();
        Reply<List<Group>> again = new Reply<>();
        db.getGroupListAsync(again);
        assertEquals("三年级一班", again.get().get(0).nickName);
    }
}
