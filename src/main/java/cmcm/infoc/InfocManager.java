/*
 * Keeps a single registry of table definitions, loaded from the asset kfmt.dat with one TableDef
 * per line and keyed by name. encodeRecord builds one packet in order: a zeroed 10-byte header,
 * the public table block, then one or more record blocks. Next comes a CRC32 of everything past
 * the header. Last, the header is filled in at fixed offsets and the buffer is cut to its used
 * length. Encoding starts loading by itself if a context was supplied beforehand.
 */
package cmcm.infoc;

import android.content.Context;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.CRC32;

public class InfocManager {
    private Context appContext;
    private AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * Keyed by table name. A later line with the same name replaces the earlier definition.
     */
    private HashMap<String, TableDef> tableDefs = new HashMap<String, TableDef>(700);

    private InfocManager() {

    }

    private static class Holder {
        private static final InfocManager instance = new InfocManager();
    }

    public static InfocManager getInstance() {
        return Holder.instance;
    }

    /**
     * Loads nothing itself. It only gives encodeRecord a context for lazy initialization.
     */
    public void setContext(Context appContext) {
        this.appContext = appContext;
    }

    public synchronized void init(Context appContext) {
        // Synchronized, so definitions are loaded by one thread, once.
        if (!initialized.get()) {
            this.appContext = appContext;
            // A null context or an unreadable asset still lets the flag below be set, leaving the
            // map empty. A malformed line throws from TableDef instead, so the flag stays unset.
            loadDefinitions();
            initialized.set(true);
        }
    }

    public TableDef getTable(String name) {
        return tableDefs.get(name);
    }

    /**
     * When dataString is non-null it is the only record encoded. Otherwise each list entry is
     * encoded in order with the same table. Throws RuntimeException if loading never happened or
     * recordName is unknown.
     */
    public byte[] encodeRecord(String recordName, String dataString, List<String> dataStringList,
            String publicString) {
        if (!initialized.get() && null != appContext) {
            init(appContext);
        }
        if (!initialized.get()) {
            throw new RuntimeException("Infoc lib has not been initialized");
        }

        if (!tableDefs.containsKey(recordName)) {
            throw new RuntimeException("No table definition for " + recordName);
        }

        PacketHeader packetHeader = new PacketHeader();

        ByteBuffer mByteBuffer = ByteBuffer.allocate(1024);
        mByteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        // Writes an all-zero header as a placeholder that reserves offsets 0 to 9.
        mByteBuffer = packetHeader.writeTo(mByteBuffer);
        mByteBuffer = tableDefs.get(HeaderConstants.publicTableName).encode(mByteBuffer,
                parseQuery(publicString));
        long checksum = 0;
        // Counts the public block plus the records, so a list of three entries gives 4 and a
        // single dataString gives 2.
        int fieldCount = (null == dataStringList) ? 2 : (dataStringList.size() + 1);
        if (null != dataString) {
            mByteBuffer = tableDefs.get(recordName).encode(mByteBuffer, parseQuery(dataString));
            CRC32 mCRC32 = new CRC32();
            // checksum covers everything after the 10-byte header
            mCRC32.update(mByteBuffer.array(), 10, mByteBuffer.position() - 10);
            checksum = mCRC32.getValue();
            fieldCount = 2;
        } else {
            for (String st : dataStringList) {
                mByteBuffer = tableDefs.get(recordName).encode(mByteBuffer, parseQuery(st));
                CRC32 mCRC32 = new CRC32();
                // checksum covers everything after the 10-byte header
                mCRC32.update(mByteBuffer.array(), 10, mByteBuffer.position() - 10);
                // Recomputed after every record, so the final value covers the public block and
                // all records.
                checksum = mCRC32.getValue();
            }
        }
        // Total packet size including the header. Sizes above 32767 turn negative in the short
        // cast.
        packetHeader.length = (short) mByteBuffer.position();
        packetHeader.version = (byte) (HeaderConstants.protocolVersion);
        packetHeader.clientType = (byte) HeaderConstants.clientType;
        packetHeader.fieldCount = (short) fieldCount;
        packetHeader.checksum = (int) checksum;
        // Absolute writes leave the position at the end, which toByteArray uses as the cut-off.
        mByteBuffer = packetHeader.writeToFixed(mByteBuffer);
        byte[] ret = Utils.toByteArray(mByteBuffer);

        if (null == ret) {
            throw new RuntimeException(
                    "fail to get encrypted data: " + recordName + " dataString: " + dataString
                            + " publicString: " + publicString);
        }
        return ret;
    }

    private Map<String, String> parseQuery(String query) {
        Map<String, String> ret = null;
        // "a=1&b=" gives {a=1, b=""}. With "a=b=c", only "b" is kept as the value, and a repeated
        // key keeps its last value.
        String[] queryItems = query.split("&");
        if (null == queryItems || queryItems.length <= 0) {
            return new HashMap<String, String>();
        } else {
            ret = new HashMap<String, String>(queryItems.length);
        }
        for (String str : queryItems) {
            if (null == str) {
                continue;
            }
            String[] pair = str.split("=");
            if (null == pair || pair.length <= 0) {
                continue;
            } else {
                ret.put(pair[0], (pair.length > 1) ? pair[1] : "");
            }
        }
        return ret;
    }

    private void loadDefinitions() {
        if (null != appContext) {
            try {
                Utils.readAssetLines(appContext, "kfmt.dat", new Utils.LineCallback() {
                    @Override
                    public void onLine(String line) {
                        if (null != line) {
                            // Each non-null line is parsed as one definition and registered under
                            // its own name.
                            TableDef table = new TableDef(line);
                            tableDefs.put(table.getName(), table);
                        }
                    }

                    @Override
                    public void onEnd() {

                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
