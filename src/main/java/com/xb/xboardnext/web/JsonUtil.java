/*
 * Holds one shared Gson instance and thin helpers that parse JSON into classes, typed lists or
 * string-keyed maps, and write objects back. The instance writes null fields, leaves characters
 * such as < and & unescaped, and pretty-prints its output.
 */
package com.xb.xboardnext.web;

import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;
import java.util.Objects;

public abstract class JsonUtil {
    public static final com.google.gson.Gson gson;

    static {
        com.google.gson.GsonBuilder builder = new com.google.gson.GsonBuilder();
        builder.serializeNulls();
        builder.disableHtmlEscaping();
        com.google.gson.FormattingStyle policy = com.google.gson.FormattingStyle.PRETTY;
        Objects.requireNonNull(policy);
        builder.setFormattingStyle(policy);
        gson = builder.create();

        com.google.gson.GsonBuilder secondBuilder = new com.google.gson.GsonBuilder();
        secondBuilder.serializeNulls();
        secondBuilder.disableHtmlEscaping();
        secondBuilder.create();
    }

    public static <T> T fromJson(Class<T> cls, String str) {
        return gson.fromJson(str, cls);
    }

    public static String toJson(Object obj) {
        return gson.toJson(obj);
    }

    public static <T> List<T> fromJsonList(Class<T> cls, String str) {
        // getParameterized builds List<cls> at run time so elements become cls instances rather
        // than generic maps.
        return (List) gson.fromJson(str, TypeToken.getParameterized(List.class, cls).getType());
    }

    public static Map<String, Object> fromJsonMap(String str) {
        // Under Gson's default object handling, JSON numbers in the map come back as Double and
        // nested objects as maps.
        return (Map<String, Object>) gson.fromJson(str, new MapTypeToken().getType());
    }
}
