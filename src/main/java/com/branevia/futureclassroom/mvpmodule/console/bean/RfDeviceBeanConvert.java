/*
 * greenDAO converter that saves a single RfDeviceBean as a JSON string in one column and rebuilds
 * it with Gson on load; the two methods form an inverse pair, so they must keep the same field
 * mapping.
 */
package com.branevia.futureclassroom.mvpmodule.console.bean;

import com.google.gson.Gson;
import com.branevia.futureclassroom.mvpmodule.console.devicecontrol.RfDeviceBean;

import org.greenrobot.greendao.converter.PropertyConverter;

public class RfDeviceBeanConvert implements PropertyConverter<RfDeviceBean,String> {
    @Override
    public RfDeviceBean convertToEntityProperty(String databaseValue) {
        RfDeviceBean rfDeviceBean =new Gson().fromJson(databaseValue,RfDeviceBean.class);
        return rfDeviceBean;
    }

    @Override
    public String convertToDatabaseValue(RfDeviceBean entityProperty) {
        String json =new Gson().toJson(entityProperty);
        return json;
    }
}
