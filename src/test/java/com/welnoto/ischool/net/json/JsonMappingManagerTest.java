/*
 * Checks JsonMappingManager's mapping of JSON into model objects. getModelListByJsonArray builds
 * one Group per array element, and the group test shows which keys feed which fields and which
 * fields get filled when keys are missing. fillModel fills an existing object from a JSON string,
 * including lists of models, nested models and lists of strings.
 */
package com.welnoto.ischool.net.json;

import static org.junit.Assert.assertEquals;

import com.welnoto.ischool.model.ChildTags;
import com.welnoto.ischool.model.Group;
import com.welnoto.ischool.model.IdentifyImageList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JsonMappingManagerTest {

    @Test
    public void mapsAGroupListReplyByAliasesAndFillsTeacherAndSchoolItself() throws Exception {
        // The first group carries a top-level schoolid 77 and teacherUid 5, which the mapping is
        // expected to pass over. The school entry spells groupType in lower case, unlike the
        // class's GroupType.
        JSONObject reply = new JSONObject("{\"resultCode\":0,\"list\":["
                + "{\"groupid\":1001,\"GroupType\":3,\"upstreamid\":900,\"cName\":\"自研实验小学三年级1班\",\"alias\":\"三(1)班\","
                + "\"schoolid\":77,\"teacherUid\":5,\"classTeacher\":{\"uid\":201,\"username\":\"王老师\"}},"
                + "{\"groupid\":900,\"groupType\":2,\"nickName\":\"自研实验小学\"}]}");

        List<Group> groups = JsonMappingManager.getModelListByJsonArray(Group.class, reply.getJSONArray("list"));

        Group group = groups.get(0);
        assertEquals(1001, group.gid);
        assertEquals(3, group.groupType);
        assertEquals("自研实验小学三年级1班", group.fullName);
        assertEquals("三(1)班", group.nickName);
        // 900 comes from upstreamid, not from the schoolid 77 in the same object.
        assertEquals(900, group.schoolid);
        // 201 is classTeacher.uid, not the top-level teacherUid 5.
        assertEquals(201, group.teacherUid);
        assertEquals("王老师", group.teacherUserName);
        Group school = groups.get(1);
        assertEquals("自研实验小学", school.nickName);
        // The school has no upstreamid, and its schoolid comes out as its own groupid, 900.
        assertEquals(900, school.schoolid);
        // Without a classTeacher object, teacherUid stays 0.
        assertEquals(0, school.teacherUid);
    }

    @Test
    public void fillsListsOfModelsAndOfValuesAndNestedModels() throws Exception {
        IdentifyImageList images = new IdentifyImageList();
        // The "list" key fills imageModellist, and each element gets a nested "current" model and
        // a "history" list of models.
        JsonMappingManager.fillModel(images, "{\"list\":[{\"angle\":1,\"angle_name\":\"正面\","
                + "\"current\":{\"image\":\"a1\",\"status\":2},\"history\":[{\"image\":\"a0\",\"status\":3,\"ts\":5}]}]}");
        ChildTags tags = new ChildTags();
        JsonMappingManager.fillModel(tags, "{\"tags\":[\"认真\",\"活泼\"]}");

        IdentifyImageList.IdentifyImageModel front = images.imageModellist.get(0);
        assertEquals("正面", front.angle_name);
        assertEquals("a1", front.current.image);
        assertEquals(3, front.history.get(0).status);
        assertEquals(5, front.history.get(0).ts);
        // A JSON array of strings becomes a List of String.
        assertEquals(Arrays.asList("认真", "活泼"), tags.tags);
    }
}
