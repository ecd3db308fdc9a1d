/*
 * Static lookup of image paths for three route types, keyed "i0" to "i10". allImages maps each
 * type name to the very map object it holds, in insertion order. So the loop filling the maps
 * after allImages is built is still visible through it.
 */
package com.xb.xboardnext.web;

import java.util.LinkedHashMap;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public abstract class ImageRoutes {
    public static final LinkedHashMap<String, String> directImages = new LinkedHashMap<>();
    public static final LinkedHashMap<String, String> zhuanImages = new LinkedHashMap<>();
    public static final LinkedHashMap<String, String> iplcImages = new LinkedHashMap<>();
    public static final LinkedHashMap allImages;

    static {
        allImages = MapsKt.linkedMapOf(new Pair[]{
                new Pair("direct", directImages),
                new Pair("zhuan", zhuanImages),
                new Pair("iplc", iplcImages)
        });
        // For example, i = 3 puts "i3" -> "/img/zhuan/3.png" into zhuanImages.
        for (int i = 0; i < 11; i++) {
            directImages.put("i" + i, "/img/direct/" + i + ".png");
            zhuanImages.put("i" + i, "/img/zhuan/" + i + ".png");
            iplcImages.put("i" + i, "/img/iplc/" + i + ".png");
        }
    }
}
