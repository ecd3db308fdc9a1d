package com.xb.xboardnext.web;

import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;
import java.util.Objects;

public abstract class JsonUtil {
    public static final com.google.gson.m_2 gson;

    static {
        com.google.gson.n_2 builder = new com.google.gson.n_2();
        builder.b();
        builder.j = false;
        com.google.gson.i_2 policy = com.google.gson.i_2.e;
        Objects.requireNonNull(policy);
        builder.k = policy;
        gson = builder.a();

        com.google.gson.n_2 secondBuilder = new com.google.gson.n_2();
        secondBuilder.b();
        secondBuilder.j = false;
        secondBuilder.a();
    }

    public static <T> List<T> fromJsonList(Class<T> cls, String str) {
        return (List) gson.d(str, TypeToken.getParameterized(List.class, cls).getType());
    }

    public static Map<String, Object> fromJsonMap(String str) {
        return (Map<String, Object>) gson.d(str, new MapTypeToken().getType());
    }
}
