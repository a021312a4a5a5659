/*
 * Checks a drawn 3x3 gesture against a stored password. Each cell is encoded, in drawing order, as
 * one byte row * 3 + column, and the SHA-1 digest of those bytes is compared with the stored 20
 * bytes.
 */
package com.torbelor.gzscitechpark.utils;

import com.torbelor.gzscitechpark.view.LockPatternView;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;

/**
 * 手势密码工具类
 */
public class LockPatternUtil {

    /**
     * 校验手势。保存的手势密码是手势字节序列的SHA-1摘要（20字节），
     * 序列中每个格子按绘制顺序占一个字节：行 * 3 + 列（0~8）。密码为null时不匹配。
     */
    public static boolean checkPattern(List<LockPatternView.Cell> pattern, byte[] password) {
        if (pattern == null || password == null) {
            return false;
        }
        byte[] bytes = new byte[pattern.size()];
        for (int i = 0; i < bytes.length; i++) {
            LockPatternView.Cell cell = pattern.get(i);
            // Example: cells (0,0), (0,1), (0,2), (1,1) give the bytes {0, 1, 2, 4}, and that
            // array is what gets hashed.
            bytes[i] = (byte) (cell.getRow() * 3 + cell.getColumn());
        }
        try {
            return Arrays.equals(MessageDigest.getInstance("SHA-1").digest(bytes), password);
        } catch (NoSuchAlgorithmException e) {
            // SHA-1 is an algorithm every Java platform must provide, so this path is not
            // expected; it is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
