/*
 * Marks video files as encrypted by XOR-scrambling their first 32 bytes in place and appending
 * "mbo" to the file name, and undoes both steps on decryption. XOR with the same key is its own
 * inverse, so processFile serves both directions. Flags are keyed by the suffixed path in two
 * maps: dataMap holds the current state, while originalDataMap is saved through DataSaveLib after
 * every change and loaded into both maps at construction. A non-permanent decrypt clears only
 * dataMap, so encryptCurrent and encryptList can later re-encrypt files still listed in
 * originalDataMap.
 */
package com.talrolio.moboplayer.android.nil.lib;

import android.content.Context;
import android.util.Log;

import com.talrolio.moboplayer.android.nil.data.EncryptData;
import com.talrolio.moboplayer.android.nil.data.LocalVideoData;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 封装了加密的接口，旨在简化方式
 */
public class MboEncryptLib {
    private static MboEncryptLib mMboEncryptLib = null;

    final byte[] headerArray = new String("moboplayer").getBytes();// length=10
    final byte[] spliteArray = new String("talrolio").getBytes();// length=6
    /**
     * processFile XORs each of the first readSize bytes with checksum[i % 3], so byte 4 uses
     * checksum[1].
     */
    final byte[] checksum = {0x01, 0x02, 0x03};// XOR key placeholder
    final int readSize = 32;
    final int offset = 0;

    Context con = null;

    private HashMap<String, EncryptData> originalDataMap = new HashMap<String, EncryptData>();
    private HashMap<String, EncryptData> dataMap = new HashMap<String, EncryptData>();// 根据path作为唯一标识符

    private DataChangedListener mDataChangedListener = null;

    public void setDataChangedListener(DataChangedListener mDataChangedListener) {
        this.mDataChangedListener = mDataChangedListener;
    }

    /**
     * Appends "mbo" with no separator, so "a.mp4" becomes "a.mp4mbo"; the listener hears the
     * original path before the rename, and the suffixed path is returned.
     */
    private String encryptFileName(String filePath) {
        if (!filePath.endsWith("mbo")) {
            if (mDataChangedListener != null)
                mDataChangedListener.onEncrypted(filePath);
            File f = new File(filePath);
            File destFile = new File(filePath += "mbo");
            f.renameTo(destFile);
        }
        return filePath;
    }

    /**
     * Strips the three-character suffix, turning "a.mp4mbo" back into "a.mp4"; the listener gets
     * the suffixed path.
     */
    private String decryptFileName(String filePath) {
        if (filePath.endsWith("mbo")) {
            if (mDataChangedListener != null)
                mDataChangedListener.onDecrypted(filePath);
            File f = new File(filePath);
            File destFile = new File(filePath = filePath.substring(0, filePath.length() - "mbo".length()));
            f.renameTo(destFile);
        }
        return filePath;
    }

    /**
     * Returns one shared instance; after release, the next call builds a new one and reloads the
     * saved flags.
     */
    public static MboEncryptLib getInstance(Context con) {
        if (mMboEncryptLib == null) {
            mMboEncryptLib = new MboEncryptLib(con);
        }
        return mMboEncryptLib;
    }

    public void release() {
        mMboEncryptLib = null;
    }

    public MboEncryptLib(Context con) {
        this.con = con;
        originalDataMap = (HashMap<String, EncryptData>) new DataSaveLib(con, "name_of_encrypt_list").readData();
        if (originalDataMap == null)
            originalDataMap = new HashMap<String, EncryptData>();
        dataMap.putAll(originalDataMap);
    }

    public void saveData(Context con) {
        new DataSaveLib(con, "name_of_encrypt_list").saveData(originalDataMap);
    }

    /**
     * 加密文件
     *
     * @param filePath
     * @param permanentEncrypt 是否永久加密
     * @return 如果加密失败，则返回null，否则返回新的文件名
     */
    public String encryptFile(String filePath, boolean permanentEncrypt) {
        // Scrambles the bytes under the original name, then renames, then records the flag under
        // the new suffixed path, since lookups use that key; any exception yields null, and steps
        // already done are not undone.
        try {
            if (!isEncrypt(filePath)) {
                processFile(filePath);
                filePath = encryptFileName(filePath);
                addFlag(filePath, permanentEncrypt);
            }
        } catch (Exception e) {
            e.printStackTrace();
            filePath = null;
        }
        return filePath;
    }

    /**
     * 解密方法
     *
     * @param filePath
     * @param permanentDecrypt
     * @return
     */
    public String decryptFile(String filePath, boolean permanentDecrypt) {
        // The flag is removed under the suffixed path before renaming, because flags are keyed
        // that way; unlike encryptFile, a failure is only logged and the input path is returned.
        if (isEncrypt(filePath)) {
            try {
                processFile(filePath);
                deleteFlag(filePath, permanentDecrypt);
                filePath = decryptFileName(filePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return filePath;
    }

    /**
     * 加密、解密的处理接口
     * 支持两次加密，再两次解密返回到原始文件
     *
     * @param filePath
     * @throws Exception
     */
    private void processFile(String filePath) throws Exception {
        // Opens the file read-write, reads the bytes, XORs them and writes them back at position
        // 0, so calling it twice restores the original bytes.
        byte[] buffer = new byte[readSize];
        RandomAccessFile raf = new RandomAccessFile(filePath, "rw");
        raf.read(buffer, offset, readSize);
        for (int i = 0; i < buffer.length; i++) {
            byte data = buffer[i];
            data = (byte) (checksum[i % 3] ^ data);
            buffer[i] = data;
        }
        raf.seek(0);
        raf.write(buffer, 0, readSize);
        raf.close();
    }

    /**
     * 全部加密
     *
     * @param list
     */
    public void encryptList(ArrayList<LocalVideoData> list) {
        for (int i = 0; i < list.size(); i++) {
            LocalVideoData tempData = list.get(i);
            String filePath = tempData.absPath;
            try {
                // Re-encrypts only files that are not yet suffixed and whose suffixed path is
                // still in originalDataMap, storing the flag as permanent.
                if (!filePath.endsWith("mbo")) {
                    if (isOriginalEncrypt(filePath)) {
                        processFile(filePath);
                        filePath = encryptFileName(filePath);
                        addFlag(filePath, true);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 全部加密，“初次加密后”
     */
    public void encryptCurrent() {
        if (originalDataMap == null)
            return;
        Iterator<String> iter = originalDataMap.keySet().iterator();
        while (iter.hasNext()) {
            String key = iter.next();
            // Keys are stored with the suffix, so it is stripped to find the plain file; if only
            // the suffixed file exists, the entry is skipped because it is already encrypted.
            if (key.endsWith("mbo")) {
                key = key.substring(0, key.length() - "mbo".length());
            }
            if (!new File(key).exists())
                continue;
            encryptFile(key, true);
        }
    }

    public boolean isEncrypt(String filePath) {
        return isEncrypt(filePath, dataMap);
    }

    /**
     * Appends the suffix to match the stored key form, and looks only in the persisted map.
     */
    public boolean isOriginalEncrypt(String filePath) {
        if (!filePath.endsWith("mbo")) {
            filePath += "mbo";
        }
        return isEncrypt(filePath, originalDataMap);
    }

    /**
     * 修复加密
     *
     * @param filePath
     */
    public void fixEncrypt(String filePath) {
        // Toggles the scrambled bytes once more, leaving the name and both maps unchanged.
        if (filePath != null) {
            File file = new File(filePath);
            if (file.exists()) {
                try {
                    processFile(filePath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private boolean isEncrypt(String filePath, HashMap<String, EncryptData> dataMap) {
        if (filePath != null) {
            File file = new File(filePath);

            // The existence check is skipped for originalDataMap, so persisted flags still match
            // suffixed paths whose files currently carry the plain name.
            if (!file.exists() && dataMap != originalDataMap) {// 如果不存在就肯定不存在加密的数据
                return false;
            }

            if (!dataMap.containsKey(filePath)) {// 如果不包含就找找key有没有重复
                // Falls back to matching the parent folder plus the file name, so the key
                // "/sdcard/Movies/a.mp4mbo" matches a query for "/mnt/Movies/a.mp4mbo".
                String fileName = file.getParentFile().getName() + "/" + file.getName();
                for (String tempKey : dataMap.keySet()) {
                    if (tempKey.endsWith(fileName)) {
                        return true;
                    }
                }
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Records the flag in both maps and saves originalDataMap at once.
     */
    private void addFlag(String filePath, boolean permanent) {
        EncryptData data = new EncryptData(filePath);
        dataMap.put(filePath, data);
        originalDataMap.put(filePath, data);
        saveData(con);
    }

    /**
     * 删除原始加密
     *
     * @param filePath
     * @param permanentDecrypt 是否删除永久
     */
    public void deleteFlag(String filePath, boolean permanentDecrypt) {
        dataMap.remove(filePath);//移除当前map
        if (permanentDecrypt) {
            originalDataMap.remove(filePath);
        }
        Log.e("MoboPlayer2", "deleteFlag---" + filePath + "---" + permanentDecrypt);
        saveData(con);
    }

    //增加后缀名
    public void addSufix(LocalVideoData tmpVideoData) {
        // Changes only the in-memory fields; the file on disk is not renamed.
        if (!tmpVideoData.absPath.endsWith("mbo")) {
            tmpVideoData.absPath += "mbo";
            tmpVideoData.fileFormat += "mbo";
        }
    }

    //去除后缀名
    public void removeSufix(LocalVideoData tmpVideoData) {
        int mboFormatLenth = "mbo".length();
        if (tmpVideoData.absPath.endsWith("mbo")) {
            tmpVideoData.absPath = tmpVideoData.absPath.substring(0, tmpVideoData.absPath.length() - mboFormatLenth);
        }
        if (tmpVideoData.fileFormat.endsWith("mbo")) {
            tmpVideoData.fileFormat = tmpVideoData.fileFormat.substring(0, tmpVideoData.fileFormat.length() - mboFormatLenth);
        }
    }

    public interface DataChangedListener {
        public void onEncrypted(String path);

        public void onDecrypted(String path);
    }
}
