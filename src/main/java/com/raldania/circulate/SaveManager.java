/*
 * Saves one byte, the option of a HelpScreen, in record 1 of an RMS record store and reads it
 * back. save writes a 10-byte array whose first byte holds the option, and load copies the first
 * byte of record 1 back into the option. Each method opens and closes the store within the same
 * call; errors are printed and otherwise ignored, so a failed load leaves the option unchanged.
 */
package com.raldania.circulate;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * 该类用于管理游戏的存档功能
 * 主要负责将游戏数据保存到 RMS 中，并从 RMS 中加载数据
 */
public final class SaveManager {
    // 记录存储的名称
    private static String RECORD_NAME = "tencent";

    /**
     * 保存游戏数据
     * @param helpScreen HelpScreen 对象，包含需要保存的数据
     */
    public static void save(HelpScreen helpScreen) {
        // Only byte 0 carries data; bytes 1 to 9 stay at Java's default of 0.
        byte[] outputStream = new byte[10];
        outputStream[0] = helpScreen.option;
        byte[] data = outputStream;
        String recordName = RECORD_NAME;
        RecordStore recordStore = null;

        try {
            // 打开记录存储，如果不存在则创建
            recordStore = RecordStore.openRecordStore(recordName, true);
            // An empty record is added first so that record ID 1 exists before setRecord; in a new
            // store the first record added gets ID 1.
            if (recordStore.getNumRecords() < 1) {
                recordStore.addRecord(null, 0, 0);
            }
            // 将数据写入记录存储
            recordStore.setRecord(1, data, 0, data.length);
        } catch (RecordStoreException recordStoreException) {
            recordStoreException.printStackTrace();
        } finally {
            try {
                // Closing in finally keeps the store from being left open when a write or read
                // fails.
                if (recordStore != null) {
                    recordStore.closeRecordStore();
                }
            } catch (RecordStoreNotOpenException recordStoreNotOpenException) {
                recordStoreNotOpenException.printStackTrace();
            } catch (RecordStoreException recordStoreException) {
                recordStoreException.printStackTrace();
            }
        }
    }

    /**
     * 加载游戏数据
     * @param helpScreen HelpScreen 对象，用于接收加载的数据
     */
    public static void load(HelpScreen helpScreen) {
        byte[] data;
        // readRecord returns null when the store or record 1 is missing or opening fails, and then
        // the option is left as it was.
        if ((data = readRecord(RECORD_NAME)) != null) {
            helpScreen.option = data[0];
        }
    }

    private static byte[] readRecord(String recordName) {
        byte[] data = null;
        RecordStore recordStore = null;

        try {
            // With createIfNecessary set to false, a missing store throws a RecordStoreException
            // that is caught below, so data stays null.
            if ((recordStore = RecordStore.openRecordStore(recordName, false)) != null) {
                if (recordStore.getNumRecords() >= 1) {
                    data = recordStore.getRecord(1);
                }
            }
        } catch (RecordStoreException recordStoreException) {
            recordStoreException.printStackTrace();
        } finally {
            try {
                if (recordStore != null) {
                    recordStore.closeRecordStore();
                }
            } catch (RecordStoreNotOpenException recordStoreNotOpenException) {
                recordStoreNotOpenException.printStackTrace();
            } catch (RecordStoreException recordStoreException) {
                recordStoreException.printStackTrace();
            }
        }

        return data;
    }
}
