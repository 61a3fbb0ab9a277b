/*
 * Host platform stand-in: the metadata of a main entity. The fields the code reads the
 * metadata of are declared in src/main/resources/metadata/<entity>.json, as
 * {"field": [{"value": .., "name": ..}, ..]} for a combo field; an entry field is named
 * "entry.field". A field not declared there has no metadata (null).
 */
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.ComboProp;

public class MainEntityType extends DynamicObjectType {

    public MainEntityType(String name, Set<String> properties) {
        super(name, properties);
    }

    private JSONObject fields() {
        try (InputStream in = MainEntityType.class.getResourceAsStream("/metadata/" + getName() + ".json")) {
            return in == null ? new JSONObject() : JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("metadata of " + getName(), e);
        }
    }

    public DynamicProperty getProperty(String name) {
        JSONArray items = fields().getJSONArray(name);
        if (items == null) {
            return null;
        }
        List<ValueMapItem> comboItems = new ArrayList<>(items.size());
        for (int i = 0; i < items.size(); i++) {
            JSONObject item = items.getJSONObject(i);
            comboItems.add(new ValueMapItem(item.getString("value"), new LocaleString(item.getString("name"))));
        }
        return new ComboProp(name, comboItems);
    }
}
