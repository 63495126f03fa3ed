/*
 * Fills objects that implement IJsonModel from org.json data by reflection. Each model class is
 * scanned once into a cached ModelMapping, which lists a ModelProperty for each non-static,
 * non-final field not marked @JsonIgnore. fillModel matches each property's lowercase alias names
 * against the JSON keys without regard to case and writes the converted value into the field.
 * Fields typed as an IJsonModel, and fields marked @JsonList whose item type is a model, call
 * fillModel again for nested objects and list items. A class marked @JsonCustomFill has its
 * onAfterFillJsonModel method called last, with the same JSONObject.
 */
package com.welnoto.ischool.net.json;

import com.tencent.bugly.crashreport.CrashReport;
import com.welnoto.ischool.common.ClassExtensions;
import com.welnoto.ischool.common.CrashReportException;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonMappingManager {
    private static final String TAG = JsonMappingManager.class.getName();

    /**
     * Cache from class to mapping, shared by all threads. It is only read or written while holding
     * its own lock in getModelMapping, and entries are never removed.
     */
    private static final HashMap<Class<?>, ModelMapping> mModelMappings = new HashMap<>();

    /**
     * Returns the mapping for a class and builds it on first request. The build runs inside the
     * lock, so two threads asking for the same new class get one shared instance, not two.
     */
    private static ModelMapping getModelMapping(Class<?> sourceType) {
        synchronized (mModelMappings) {
            ModelMapping mapping = mModelMappings.get(sourceType);
            if (mapping == null) {
                mapping = new ModelMapping(sourceType);
                mModelMappings.put(sourceType, mapping);
            }
            return mapping;
        }
    }

    /**
     * 将数据写入实体类
     */
    public static void fillModel(IJsonModel model, JSONObject json) {
        @SuppressWarnings("unchecked")
        String modelTypeName = model.getClass().getName();
        IJsonModel modelObj = model;

        // Keyed by the runtime class, so a subclass instance gets its own mapping rather than that
        // of the declared parameter type.
        ModelMapping mapping = JsonMappingManager.getModelMapping(model.getClass());

        // 建立小写键名到原始键名的映射
        HashMap<String, String> jsonKeyMapping = new HashMap<>();
        // JSON keys are lowercased here, as alias names are in ModelMapping, so a field userName
        // matches the keys userName, USERNAME or username. If the JSON holds two keys that differ
        // only in case, the one met later in iteration replaces the earlier entry.
        Iterator<String> iter = json.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            jsonKeyMapping.put(key.toLowerCase(), key);
        }

        for (ModelProperty pro : mapping.properties) {
            // 按别名（已转为小写）查找JSON中的实际键名
            String keyName = null;

            String[] aliasNames = pro.aliasNames;
            // Aliases are tried in the order written in @JsonAlias, and the first one present
            // decides the key. For example, with aliases {"id","uid"} and both keys present, "id"
            // is read.
            for (String alias : aliasNames) {
                if (jsonKeyMapping.containsKey(alias)) {
                    keyName = jsonKeyMapping.get(alias);
                    break;
                }
            }

            // A field with no matching key is left untouched and keeps whatever value the model
            // already had.
            if (keyName == null) {
                continue;
            }

            Field field = pro.property;

            if (pro.propertyType == ModelProperty.PROPERTY_TYPE_DEFAULT) {
                pro.setProperty(modelObj, JSONObjectExtensions.getByType(json, keyName, field.getType()));
            } else if (pro.propertyType == ModelProperty.PROPERTY_TYPE_MODEL) {
                IJsonModel fieldValue = null;
                try {
                    // A fresh nested model is created and assigned even when the JSON value at
                    // this key is not an object. In that case it keeps only what its no-argument
                    // constructor set.
                    fieldValue = (IJsonModel) field.getType().newInstance();
                } catch (Exception e) {
                    e.printStackTrace();
                    CrashReport.postCatchedException(new CrashReportException("不能创建" + modelTypeName + "的字段实例", e));
                }
                pro.setProperty(modelObj, fieldValue);
                JSONObject jObj = json.optJSONObject(keyName);
                if (jObj != null) {
                    JsonMappingManager.fillModel(fieldValue, jObj);
                }
            } else if (pro.propertyType == ModelProperty.PROPERTY_TYPE_LIST) {
                // The field is always replaced with a new LinkedList, so any existing contents are
                // dropped. When the key does not hold an array, the field ends up as an empty
                // list.
                Object arr = new LinkedList<>();
                pro.setProperty(modelObj, arr);

                JSONArray jArr = json.optJSONArray(keyName);
                if (jArr != null) {
                    // 如果数组项是数据模型，则逐项创建并填充模型
                    boolean itemIsModel = pro.listItemIsModel();
                    Object value;
                    for (int i = 0; i < jArr.length(); i++) {
                        if (itemIsModel) {
                            // A non-object array element gives null here, and that item is added
                            // without the recursive fill.
                            JSONObject jObj = jArr.optJSONObject(i);
                            @SuppressWarnings("unchecked")
                            IJsonModel model1 = null;
                            try {
                                model1 = (IJsonModel) pro.listItemType.newInstance();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (jObj != null) {
                                JsonMappingManager.fillModel(model1, jObj);
                            }
                            value = model1;
                        } else {
                            value = JSONArrayExtensions.getByType(jArr, i, pro.listItemType);
                        }
                        ((LinkedList<Object>) arr).add(value);
                    }
                }
            }
        }

        // 处理自定义填充逻辑
        if (mapping.customFill != null) {
            try {
                // Runs after every mapped field is set, so onAfterFillJsonModel sees the filled
                // model and the whole source JSON. Any exception it throws is reported here and
                // never reaches the caller.
                mapping.customFill.invoke(model, json);
            } catch (Exception e) {
                CrashReport
                        .postCatchedException(new CrashReportException(mapping.mappedType.getName() + " 的JsonCustomFill异常",
                                e));
            }
        }
    }

    /**
     * Parses the string first; on a parse failure the exception is only printed and the model
     * is left unfilled.
     */
    public static void fillModel(IJsonModel model, String json) {
        JSONObject jObj = null;
        try {
            jObj = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        JsonMappingManager.fillModel(model, jObj);
    }

    /**
     * Builds one new instance of cls for each array element, in array order. Elements that are not
     * JSON objects give unfilled instances. If any step throws, the exception is reported and the
     * list built so far is returned, so the result can be shorter than the array.
     */
    @SuppressWarnings("unchecked")
    public static <T extends IJsonModel> List<T> getModelListByJsonArray(Class<T> cls, JSONArray jArr) {
        int modelLength = jArr.length();
        List<T> resultArr = new LinkedList<>();

        try {
            for (int i = 0; i < modelLength; i++) {
                T model = cls.newInstance();
                if (jArr.optJSONObject(i) != null) {
                    JsonMappingManager.fillModel(model, jArr.optJSONObject(i));
                }
                resultArr.add(model);
            }
        } catch (Exception e) {
            CrashReport.postCatchedException(new CrashReportException(e));
        }

        return resultArr;
    }

    static class ModelMapping {
        public Class<?> mappedType;
        public ModelProperty[] properties;
        public Method customFill;

        public ModelMapping(Class<?> cls) {
            this.mappedType = cls;

            // 初始化自定义处理
            JsonCustomFill annCustomFill = cls.getAnnotation(JsonCustomFill.class);
            if (annCustomFill != null) {
                // The hook is looked up by name with one JSONObject parameter. If it is not found,
                // a report is posted and customFill stays null, so filling goes on without it.
                customFill = ClassExtensions.getDeclaredMethod(cls, "onAfterFillJsonModel", JSONObject.class);
                if (customFill == null) {
                    CrashReport.postCatchedException(new CrashReportException(
                            cls.getName() + " 指定了JsonCustomFill属性，但未实现onAfterFillJsonModel方法！", new RuntimeException()));
                } else {
                    customFill.setAccessible(true);
                }
            }

            // 初始化字段映射
            LinkedList<ModelProperty> props = new LinkedList<>();
            Field[] fields = ClassExtensions.getAllDeclaredFields(cls);
            for (Field field : fields) {
                int modifiers = field.getModifiers();
                // 忽略静态成员和常量
                if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)) {
                    continue;
                }

                // 如果包含@JsonIgnore属性，则忽略该字段
                JsonIgnore ignore = field.getAnnotation(JsonIgnore.class);
                if (ignore != null) {
                    continue;
                }

                // 判断属性数据类型
                int propertyType = ModelProperty.PROPERTY_TYPE_DEFAULT;
                Class<?> listItemType = null;

                // A field whose type is an IJsonModel counts as a nested model even if it also
                // carries @JsonList. The annotation is only checked for other fields.
                boolean isModel = IJsonModel.class.isAssignableFrom(field.getType());
                if (isModel) {
                    propertyType = ModelProperty.PROPERTY_TYPE_MODEL;
                } else {
                    JsonList annList = field.getAnnotation(JsonList.class);
                    if (annList != null) {
                        propertyType = ModelProperty.PROPERTY_TYPE_LIST;
                        listItemType = annList.itemType();
                    }
                }

                // 允许访问私有字段
                field.setAccessible(true);

                ModelProperty prop = new ModelProperty();

                JsonAlias alias = field.getAnnotation(JsonAlias.class);
                if (alias == null) {
                    prop.aliasNames = new String[] { field.getName().toLowerCase() };
                } else {
                    // The whole alias string is lowercased and then split on commas, so
                    // @JsonAlias("UserId,uid") gives {"userid","uid"}.
                    prop.aliasNames = alias.value().toLowerCase().split(",");
                }

                prop.property = field;
                prop.propertyType = propertyType;
                prop.listItemType = listItemType;
                props.add(prop);
            }

            // Kept in the order returned by getAllDeclaredFields, which is the order fillModel
            // processes them in.
            this.properties = props.toArray(new ModelProperty[props.size()]);
        }
    }

    /**
     * One mapped field: its lowercase aliases, the Field, its kind as one of the three
     * PROPERTY_TYPE constants and, for lists, the element class.
     */
    static class ModelProperty {
        public static final int PROPERTY_TYPE_DEFAULT = 0;
        public static final int PROPERTY_TYPE_MODEL = 1;
        public static final int PROPERTY_TYPE_LIST = 2;

        public String[] aliasNames;
        public Field property;
        public int propertyType;
        public Class<?> listItemType;

        public boolean listItemIsModel() {
            return listItemType != null && IJsonModel.class.isAssignableFrom(listItemType);
        }

        public Object getProperty(Object obj) {
            try {
                return property.get(obj);
            } catch (Exception e) {
                e.printStackTrace();
                CrashReport.postCatchedException(
                        new CrashReportException("不能读取字段" + property.getName() + "的值", e));
            }
            return null;
        }

        /**
         * Reflection failures, such as a value whose type does not fit the field, are printed and
         * reported. The field keeps its prior value and fillModel carries on with the next
         * property.
         */
        public void setProperty(Object obj, Object value) {
            try {
                property.set(obj, value);
            } catch (Exception e) {
                e.printStackTrace();
                CrashReport.postCatchedException(
                        new CrashReportException("不能设置字段" + property.getName() + "的值", e));
            }
        }
    }
}
