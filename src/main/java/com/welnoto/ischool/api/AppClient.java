/*
 * Turns asynchronous JSON responses from HttpServiceClient into typed ApiResult and ApiDataResult
 * objects for API callers. Each request method hands getJsonObjectAsync a callback that maps the
 * response with JsonMappingManager, sometimes after walking a slash-separated path to a nested
 * object or field. The callback then forwards the result, or the ErrorInfo, to the caller's
 * listener when one is given. Variants fill a single model, a list of models or plain values, a
 * single field, or model objects the caller supplies.
 */
package com.welnoto.ischool.api;

import android.text.TextUtils;

import com.android.volley.Request;
import com.tencent.bugly.crashreport.CrashReport;
import com.welnoto.ischool.common.CrashReportException;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JSONArrayExtensions;
import com.welnoto.ischool.net.json.JSONObjectExtensions;
import com.welnoto.ischool.net.json.JsonMappingManager;
import com.welnoto.ischool.net.volley.HttpServiceClient;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppClient extends HttpServiceClient {
    private static final String TAG = AppClient.class.getName();

    /**
     * Maps the response's common fields into a fresh ApiResult; fillModelInternal also uses it.
     */
    protected ApiResult getApiResult(JSONObject json) {
        ApiResult result = new ApiResult();
        JsonMappingManager.fillModel(result, json);
        return result;
    }

    protected Request<JSONObject> getApiResult(String action, Object data,
            final IAsyncCallback<ApiResult> listener) {
        return getJsonObjectAsync(action, data, new IAsyncCallback<JSONObject>() {
            @Override
            public void onComplete(JSONObject jsonObject) {
                ApiResult result = getApiResult(jsonObject);
                // A null listener is allowed, and the response is then mapped and discarded.
                if (listener != null) {
                    listener.onComplete(result);
                }
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                if (listener != null) {
                    listener.onError(errorInfo);
                }
            }
        });
    }

    protected Request<JSONObject> getApiResult(String action, final IAsyncCallback<ApiResult> listener) {
        return getApiResult(action, null, listener);
    }

    protected <T extends IJsonModel> Request<JSONObject> getApiDataResult(String action, Object data,
            Class<?> clazz, final IAsyncCallback<ApiDataResult<T>> listener) {
        // Without an object path, the whole response object fills the data model.
        return getApiDataResult(action, data, null, clazz, listener);
    }

    protected <T extends IJsonModel> Request<JSONObject> getApiDataResult(String action,
            Object data,
            final String objectPath, final Class<?> clazz,
            final IAsyncCallback<ApiDataResult<T>> listener) {
        return getJsonObjectAsync(action, data, new IAsyncCallback<JSONObject>() {
            @Override
            public void onComplete(JSONObject jsonObject) {
                ApiDataResult<T> result = new ApiDataResult<>();
                // The envelope fields are read from the top-level response before data is taken
                // from a nested object.
                JsonMappingManager.fillModel(result, jsonObject);
                JSONObject dataObj = jsonObject;
                if (objectPath != null) {
                    // Appending "/" makes every segment of objectPath a step into a nested object.
                    // "user/info" becomes ["user","info",""], so dataObj ends at
                    // response.user.info and the empty last name is ignored. A missing step leaves
                    // dataObj null and data unset.
                    PathParseResult p = prasePathString(dataObj, objectPath + "/");
                    dataObj = p.json;
                }
                if (dataObj != null) {
                    try {
                        // The instance is created reflectively, so clazz needs a public
                        // no-argument constructor and must match T. A failure is reported to the
                        // crash reporter rather than thrown.
                        result.data = (T) clazz.newInstance();
                    } catch (Exception e) {
                        CrashReport.postCatchedException(new CrashReportException("无法创建data字段的实例", e));
                    }
                    JsonMappingManager.fillModel(result.data, dataObj);
                }
                if (listener != null) {
                    listener.onComplete(result);
                }
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                if (listener != null) {
                    listener.onError(errorInfo);
                }
            }
        });
    }

    protected <T> Request<JSONObject> getListApiDataResult(String action, Object data, final String listName,
            final Class<T> clazz,
            final IAsyncCallback<ApiDataResult<List<T>>> listener) {
        return getJsonObjectAsync(action, data, new IAsyncCallback<JSONObject>() {
            @Override
            public void onComplete(JSONObject jsonObject) {
                ApiDataResult<List<T>> result = new ApiDataResult<>();
                JsonMappingManager.fillModel(result, jsonObject);
                // The list is read only when resultCode is 0, and otherwise data stays null. An
                // absent or JSON-null list field gives an empty list.
                if (result.resultCode == 0) {
                    result.data = new LinkedList<>();
                    Object listObj = jsonObject.opt(listName);
                    if (listObj != null && !JSONObject.NULL.equals(listObj)) {
                        JSONArray jsonArray;
                        if (listObj instanceof JSONArray) {
                            jsonArray = (JSONArray) listObj;
                        } else if (listObj instanceof JSONObject) {
                            // keyed object: collect its values as list items
                            JSONObject mapObj = ((JSONObject) listObj);
                            jsonArray = new JSONArray();
                            // Values are taken in the object's key iteration order, and a value
                            // that is not an object is put as null.
                            Iterator<String> iterator = mapObj.keys();
                            while (iterator.hasNext()) {
                                jsonArray.put(mapObj.optJSONObject(iterator.next()));
                            }
                        } else {
                            jsonArray = null;
                            // Any other type, such as a string or number, yields an empty list and
                            // a report to the crash reporter.
                            CrashReport.postCatchedException(new CrashReportException("不支持的list类型：" + listObj.getClass().getName(), new RuntimeException()));
                        }
                        int length = jsonArray == null ? 0 : jsonArray.length();
                        // Model classes are built and filled from each array element, and other
                        // classes are read directly through JSONArrayExtensions.getByType.
                        boolean isJsonObject = IJsonModel.class.isAssignableFrom(clazz);
                        for (int i = 0; i < length; i++) {
                            T t = null;
                            if (isJsonObject) {
                                JSONObject objChild = jsonArray.optJSONObject(i);
                                // A non-object element leaves t null, and that null is still
                                // added, which keeps list positions aligned with array positions.
                                if (objChild != null) {
                                    try {
                                        t = clazz.newInstance();
                                    } catch (Exception e) {
                                        CrashReport.postCatchedException(new CrashReportException("无法创建data字段的实例", e));
                                    }
                                    JsonMappingManager.fillModel((IJsonModel) t, objChild);
                                }
                            } else {
                                t = JSONArrayExtensions.getByType(jsonArray, i, clazz);
                            }
                            result.data.add(t);
                        }
                    }
                }
                if (listener != null) {
                    listener.onComplete(result);
                }
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                if (listener != null) {
                    listener.onError(errorInfo);
                }
            }
        });
    }

    protected <T> Request<JSONObject> getSimpleApiDataResult(String action, Object data, final String fieldName,
            final Class<?> clazz,
            final IAsyncCallback<ApiDataResult<T>> listener) {
        return getJsonObjectAsync(action, data, new IAsyncCallback<JSONObject>() {
            @Override
            public void onComplete(JSONObject jsonObject) {
                ApiDataResult<T> result = new ApiDataResult<>();
                JsonMappingManager.fillModel(result, jsonObject);

                // fieldName splits on "/". "a" reads field a of the response, and "user/age" reads
                // field age of response.user. An empty or null fieldName gives a null value name.
                PathParseResult p = prasePathString(jsonObject, fieldName);
                // A missing intermediate object leaves data null.
                if (p.json != null) {
                    result.data = (T) JSONObjectExtensions.getByType(p.json,
                            p.valueName, clazz);
                }

                if (listener != null) {
                    listener.onComplete(result);
                }
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                if (listener != null) {
                    listener.onError(errorInfo);
                }
            }
        });
    }

    /**
     * The response fills a new ApiResult and then each supplied model in turn, all from the same
     * top-level object.
     */
    private ApiResult fillModelInternal(JSONObject jsonObject, IJsonModel... objs) {
        ApiResult result = getApiResult(jsonObject);
        JsonMappingManager.fillModel(result, jsonObject);
        for (IJsonModel obj : objs) {
            JsonMappingManager.fillModel(obj, jsonObject);
        }
        return result;
    }

    private Request<JSONObject> fillModelInternal(String action, Object data,
            final IAsyncCallback<ApiResult> listener, IJsonModel... objs) {
        return getJsonObjectAsync(action, data, new IAsyncCallback<JSONObject>() {
            @Override
            public void onComplete(JSONObject jsonObject) {
                // Maps directly into the caller's objects, so they are filled before the listener
                // runs.
                ApiResult r = fillModelInternal(jsonObject, objs);
                if (listener != null) {
                    listener.onComplete(r);
                }
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                if (listener != null) {
                    listener.onError(errorInfo);
                }
            }
        });
    }

    /**
     * Pairs the object reached by a path with the name of the path's final segment.
     */
    private static class PathParseResult {
        public JSONObject json;
        public String valueName;

        public PathParseResult(JSONObject json, String valueName) {
            this.json = json;
            this.valueName = valueName;
        }
    }

    private PathParseResult prasePathString(JSONObject json, String path) {
        if (TextUtils.isEmpty(path)) {
            return new PathParseResult(json, null);
        }
        // Limit -1 keeps trailing empty segments, so "a/" yields ["a",""] rather than ["a"].
        String[] paths = path.split("/", -1);
        if (paths.length == 1) {
            return new PathParseResult(json, paths[0]);
        }
        int i = 0;
        // Walks every segment except the last and stops at the first missing or non-object step,
        // which returns a null json.
        for (int l = paths.length - 1; i < l; i++) {
            json = json.optJSONObject(paths[i]);
            if (json == null) {
                break;
            }
        }
        return new PathParseResult(json, paths[paths.length - 1]);
    }

    /**
     * Exposes the private fill helpers to subclasses.
     */
    protected ApiResult fillModel(JSONObject jsonObject, IJsonModel... objs) {
        return fillModelInternal(jsonObject, objs);
    }

    protected Request<JSONObject> fillModel(String action, Object data,
            final IAsyncCallback<ApiResult> listener, IJsonModel... objs) {
        return fillModelInternal(action, data, listener, objs);
    }
}
