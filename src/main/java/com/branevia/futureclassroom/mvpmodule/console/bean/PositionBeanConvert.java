/*
 * greenDAO converter that stores a List of PositionBean in one text column as a JSON array and
 * reads it back with Gson.
 */
package com.branevia.futureclassroom.mvpmodule.console.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.branevia.futureclassroom.mvpmodule.console.devicecontrol.PositionBean;

import java.util.List;

import org.greenrobot.greendao.converter.PropertyConverter;

public class PositionBeanConvert implements PropertyConverter<List<PositionBean>,String> {
    @Override
    public List<PositionBean> convertToEntityProperty(String databaseValue) {
        // The TypeToken carries the PositionBean element type into Gson; without it each element
        // would come back as a generic map.
        List<PositionBean> list =new Gson().fromJson(databaseValue,new TypeToken<List<PositionBean>>(){}.getType());
        return list;
    }

    @Override
    public String convertToDatabaseValue(List<PositionBean> entityProperty) {
        String json =new Gson().toJson(entityProperty);
        return json;
    }
}
