package com.torbelor.gzscitechpark.http.converter;

import retrofit2.Converter;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 解析后台返回数据的转换器，交给Gson处理
 */
public class CustomConverterFactory {

    public static Converter.Factory create() {
        return GsonConverterFactory.create();
    }
}
