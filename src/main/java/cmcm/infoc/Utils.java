package cmcm.infoc;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Utils {
    public static short parseShortOrDefault(String value, int radix) {
        short ret = Short.MAX_VALUE;
        try {
            ret = Short.parseShort(value, radix);
        } catch (Exception ignored) {

        }
        return ret;
    }

    public static byte parseByte(String value, int radix) {
        return (byte)Integer.parseInt(value, radix);
    }

    public static int parseInt(String value, int radix) {
        int ret = 0;
        try {
            ret = Integer.parseInt(value, radix);
        } catch (Exception ignored) {
            long longValue = Long.parseLong(value, radix);
            if (longValue >= Integer.MAX_VALUE) {
                ret = Integer.MAX_VALUE;
            } else if (longValue <= Integer.MIN_VALUE) {
                ret = Integer.MIN_VALUE;
            } else {
                ret = (int)longValue;
            }
        }
        return ret;
    }

    public interface LineCallback {
        public void onLine(String line);

        public void onEnd();
    }

    public static void readAssetLines(Context ctx, String fileName, LineCallback cb) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(ctx.getAssets().open(fileName)));
        StringBuilder builder = new StringBuilder();
        String line = reader.readLine();
        while (null != line) {
            if (null != cb)
                cb.onLine(line);
            builder.append(line);
            line = reader.readLine();
        }
        if (null != cb)
            cb.onEnd();
        reader.close();
    }

    /**
     * 处理buffer byte数组含有多余null(\u0000)的方法
     * 
     * @param buffer
     * @return 目前的buffer的真实内容的byte数组
     */
    public static byte[] toByteArray(ByteBuffer buffer) {
        byte[] origin = buffer.array();
        ((Buffer) buffer).limit(buffer.position());
        ByteBuffer buf = ByteBuffer.allocate(buffer.position());
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.put(origin, 0, buffer.position());
        return buf.array();
    }
}
