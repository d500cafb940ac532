/*
 * greenDAO property converter that stores a FunBeanDao in a single text column as JSON through
 * Gson and rebuilds it on read, so the two methods must stay exact inverses.
 */
package com.branevia.futureclassroom.mvpmodule.console.bean;

import com.google.gson.Gson;

import org.greenrobot.greendao.converter.PropertyConverter;

public class FunBeanConvert implements PropertyConverter<FunBeanDao,String> {
    @Override
    public FunBeanDao convertToEntityProperty(String databaseValue) {
        FunBeanDao bean =new Gson().fromJson(databaseValue,FunBeanDao.class);
        return bean;
    }

    @Override
    public String convertToDatabaseValue(FunBeanDao entityProperty) {
        String json =new Gson().toJson(entityProperty);
        return json;
    }
}
