/* Host platform stand-in: serialization of objects to JSON text; data objects are written as their property maps. */
package kd.bos.dataentity.serialization;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;

public class SerializationUtils {

    public static String toJsonString(Object obj) {
        return JSON.toJSONString(plain(obj));
    }

    public static <T> T fromJsonString(String json, Class<T> type) {
        return JSON.parseObject(json, type);
    }

    private static Object plain(Object value) {
        if (value instanceof DynamicObject) {
            DynamicObject obj = (DynamicObject) value;
            Map<String, Object> map = new LinkedHashMap<>();
            obj.getDynamicObjectType().getPropertyNames().forEach(name -> map.put(name, plain(obj.get(name))));
            return map;
        }
        if (value instanceof DynamicObject[] || value instanceof Collection && !((Collection<?>) value).isEmpty()
                && ((Collection<?>) value).iterator().next() instanceof DynamicObject) {
            List<Object> list = new ArrayList<>();
            for (Object item : value instanceof Object[] ? Arrays.asList((Object[]) value) : (Collection<?>) value) {
                list.add(plain(item));
            }
            return list;
        }
        return value;
    }
}
