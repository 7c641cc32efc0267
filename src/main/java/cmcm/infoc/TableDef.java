/*
 * Parses one definition line into a table name, numeric id and ordered field list, then encodes a
 * value map in that order. encode writes the id as a short and reserves one byte per eight bit
 * fields. It then writes each field's value, and finally packs the bit fields back into the
 * reserved bytes.
 */
package cmcm.infoc;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TableDef {
    private String name;
    private int id;
    private List<FieldDef> fields = new ArrayList<FieldDef>();

    public TableDef(String def) {
        super();
        parseDefinition(def);
    }

    private void parseDefinition(String def) {
        // "login:12 uid:int ok:bit" gives name login, id 12, and fields uid (int) and ok (bit). A
        // token without a colon or a non-numeric id throws.
        String[] fieldDefs = def.split(" ");
        int defIndex = 0;
        for (String fieldDef : fieldDefs) {
            String[] nameType = fieldDef.split(":");
            if (defIndex == 0) {
                name = nameType[0];
                id = Integer.parseInt(nameType[1]);
            } else {
                FieldDef field = new FieldDef(nameType[0], nameType[1]);
                fields.add(field);
            }
            defIndex++;
        }
    }

    public String getName() {
        return name;
    }

    public List<FieldDef> getFields() {
        return fields;
    }

    private int countBitFields() {
        int bits = 0;
        for (FieldDef field : fields) {
            if (field.getType().equals("bit"))
                bits++;
        }
        return bits;
    }

    public ByteBuffer encode(ByteBuffer input, Map<String, String> values) {
        int requiredCount = fields.size();
        ByteBuffer writeBuf = input;
        // The id is cut to 16 bits.
        writeBuf = writeBuf.putShort((short)id);
        int bitFieldsPos;
        int bitCount = 0;
        long bitValue = 0;

        // Remembered so the bit bytes can be filled in after the values, by absolute offset.
        bitFieldsPos = writeBuf.position();
        // Rounds up, so 9 bit fields reserve 2 bytes and none reserve nothing.
        for (int k = 0, count = (countBitFields() + 7) / 8; k < count; ++k) {
            writeBuf.put((byte) 0);
        }

        int fieldCount = 0;
        for (FieldDef field : fields) {
            String key = field.getName();
            // Every declared field needs a key, though its value may be empty.
            if (!values.containsKey(key)) {
                throw new RuntimeException("No field match " + key);
            }
            String value = values.get(field.getName());
            writeBuf = field.writeValue(writeBuf, value);
            if (field.getType().equals("bit")) {
                // Only the exact string "1" sets a bit. Any other value, "true" included, leaves
                // it 0. Bits follow the declaration order of the bit fields.
                if (value.equals("1")) {
                    bitValue |= 1L << bitCount;
                }
                bitCount++;
            }
            fieldCount++;
        }

        // Each reserved byte takes the next 8 bits, e.g. the ninth bit field is bit 0 of the
        // second byte.
        for (int k = 0; k < (bitCount + 7) / 8; ++k) {
            // The offset stays valid even if a writer reallocated the buffer, because growth
            // copies from offset 0.
            writeBuf.put(bitFieldsPos + k, (byte) (bitValue >> (8 * k)));
        }

        if (fieldCount < requiredCount) {
            throw new RuntimeException("Did not fill all fields for " + this.name);
        }
        return writeBuf;
    }
}
