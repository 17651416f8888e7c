/*
 * Stores a MetadataBean in a database column as a Gson JSON string and rebuilds it on read; the
 * two Object-typed methods cast their input and delegate to toJson and fromJson.
 */
package com.teldetor.sdk.greendao;

import com.google.gson.Gson;
import com.teldetor.sdk.bean.response.MetadataBean;

public class MetadataConverter {
    public MetadataBean fromJson(String json) {
        Gson gson = new Gson();
        MetadataBean bean = gson.fromJson(json, MetadataBean.class);
        return  bean;
    }

    public Object convertToDatabaseValue(Object bean) {
        // Anything other than a MetadataBean throws ClassCastException here.
        return toJson((MetadataBean) bean);
    }

    public Object convertToEntityProperty(Object databaseValue) {
        return fromJson((String) databaseValue);
    }

    public String toJson(MetadataBean bean) {
        Gson gson = new Gson();
        return gson.toJson(bean);
    }
}
