package kd.cosmic.coding.assistant.util.id;

import java.util.UUID;

public class ShortUUID {
    private static final String CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

    /**
     * 8位base62随机串
     */
    public static String gen() {
        UUID uuid = UUID.randomUUID();
        // XOR folds the 128 random bits into 64.
        long v = uuid.getMostSignificantBits() ^ uuid.getLeastSignificantBits();
        StringBuilder sb = new StringBuilder(8);
        for (int i = 0; i < 8; i++) {
            // Unsigned remainder and division keep a negative v from giving a negative index.
            // Digits come out least significant first, and only the low 62^8 part of v is used.
            sb.append(CHARS.charAt((int) Long.remainderUnsigned(v, 62)));
            v = Long.divideUnsigned(v, 62);
        }
        return sb.toString();
    }
}
