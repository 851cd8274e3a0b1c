package com.jalrodex.android.security.shredderenterprise.enums;

import java.util.HashMap;
import java.util.Map;

/**
 * Each constant carries a fixed int code, so it can be passed as an int and restored with
 * fromValue.
 */
public enum Shred_Type {
    /**
     * Codes must stay unique, because a duplicate would overwrite the earlier constant in the
     * lookup map.
     */
    SHRED_FILE(0), // single file or multiple files
    FILE_FOLDER(1), // contents of a folder
    FREE_SPACE(2), // free space of a drive
    FULL_DEVICE(3), // whole device
    SHRED_ALL_EXTERNAL(4), // all external storage
    SHRED_SAF(5), // shredding selected file using SAF
    SHRED_SAF_TREE(6), // shredding files of a SAF tree
    FREE_SAF_SPACE(7), // shred external storage free space using SAF
    WhatsappData(8); // shred whatsapp media files


    public int numValue;

    Shred_Type(int numValue) {
        this.numValue = numValue;
    }

    public static Map<Integer, Shred_Type> valueMap;
    public static synchronized Map<Integer, Shred_Type> getValueMap() {
        // The map is built once, on first use, from all constants; a second thread waits until
        // it is filled.
        if (valueMap == null) {
            valueMap = new HashMap<Integer, Shred_Type>();
            for (Shred_Type type : Shred_Type.values()) {
                valueMap.put(type.getNumVal(), type);
            }
        }
        return valueMap;
    }

    public static Shred_Type fromValue(int numVal) {
        // Returns null for a code with no constant, e.g. 9 or -1.
        return getValueMap().get(numVal);
    }

    public int getNumVal() {
        return numValue;
    }
}
