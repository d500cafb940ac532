/*
 * greenDAO converter that keeps an OpsBean in one text column as a JSON object such as
 * {"switch_state":1,"plug_state":0}, using a fresh Gson for each call.
 */
package com.branevia.futureclassroom.mvpmodule.console.bean;

import com.google.gson.Gson;

import org.greenrobot.greendao.converter.PropertyConverter;

public class OpsBeanConvert implements PropertyConverter<OpsBean,String> {
    @Override
    public OpsBean convertToEntityProperty(String databaseValue) {
        OpsBean bean =new Gson().fromJson(databaseValue,OpsBean.class);
        return bean;
    }

    @Override
    public String convertToDatabaseValue(OpsBean entityProperty) {
        String json =new Gson().toJson(entityProperty);
        return json;
    }
}
