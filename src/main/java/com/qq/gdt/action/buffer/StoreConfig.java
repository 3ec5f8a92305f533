/*
 * One folder name shared by every store; RecordStoreFactory builds its map keys with it.
 */
package com.qq.gdt.action.buffer;

public class StoreConfig {

    /**
     * Private app folder (Context.getDir) that holds the record files.
     */
    public static final String DIR_NAME = "gdt_action";
}
