/*
 * Stores are keyed by the record file's full path, so asking twice for a name returns the same
 * store unless reopen is set.
 */
package com.qq.gdt.action.buffer;

import android.content.Context;

import com.qq.gdt.action.ActionManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one RecordStore per record file, the file being the name in the store folder of the
 * current context.
 */
public class RecordStoreFactory {

    private static final Map<String, RecordStore> stores = new HashMap<String, RecordStore>();

    /**
     * @param reopen true opens the file again in a new store, which replaces the kept one
     */
    public static synchronized RecordStore create(String name,
            Class<? extends BufferRecord> recordClass, boolean reopen) {
        // Needs the context from ActionManager, so call this only after GDTAction.init.
        File dir = ActionManager.getInstance().getContext()
                .getDir(StoreConfig.DIR_NAME, Context.MODE_PRIVATE);
        String key = new File(dir, name).getPath();
        RecordStore store = stores.get(key);
        if (store == null || reopen) {
            // Opened by name alone; the path above only keys the map.
            store = new RecordStore(name, recordClass);
            stores.put(key, store);
        }
        return store;
    }
}
