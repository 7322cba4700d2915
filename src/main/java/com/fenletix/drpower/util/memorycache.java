/*
 * Keeps bitmaps by string id behind soft references in a synchronized map. The garbage collector
 * may clear them under memory pressure, and get then returns null exactly as it does for an
 * unknown id.
 */
package com.fenletix.drpower.util;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class memorycache {

    private Map<String, SoftReference<Bitmap>> cache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());

    public Bitmap get(String id){
        if(!cache.containsKey(id))
            return null;
        SoftReference<Bitmap> softReference = cache.get(id);
        return softReference == null ? null : softReference.get();
    }

    public void put(String id, Bitmap bitmap){
        cache.put(id, new SoftReference<Bitmap>(bitmap));
    }

    public void clear() {
        cache.clear();
    }

}
