/*
 * greenDAO property converter that keeps a whole List of FunBean in one text column as a JSON
 * array, written and parsed with Gson.
 */
package com.branevia.futureclassroom.mvpmodule.console.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.branevia.futureclassroom.mvpmodule.console.devicecontrol.FunBean;

import java.util.List;

import org.greenrobot.greendao.converter.PropertyConverter;

public class FunBeanToListConvert implements PropertyConverter<List<FunBean>,String> {
    @Override
    public List<FunBean> convertToEntityProperty(String databaseValue) {
        // The anonymous TypeToken subclass keeps the element type FunBean at runtime; parsing with
        // List.class alone would give Gson maps instead of FunBean objects.
        List<FunBean> list =new Gson().fromJson(databaseValue,new TypeToken<List<FunBean>>(){}.getType());
        return list;
    }

    @Override
    public String convertToDatabaseValue(List<FunBean> entityProperty) {
        String json =new Gson().toJson(entityProperty);
        return json;
    }
}
