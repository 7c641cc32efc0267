package cmcm.infoc

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.nio.ByteBuffer
import java.nio.ByteOrder

@RunWith(RobolectricTestRunner::class)
class TableDefTest {

    /**
     * The first pair is the table's name and numeric id; the rest are fields.
     */
    private val table = TableDef("t:258 b:byte s:short i:int l:int64 str:string bin:binary f1:bit f2:bit f3:bit")
    private val values = mapOf(
        "b" to "300", "s" to "40000", "i" to "7", "l" to "", "str" to "ab", "bin" to "0aff",
        "f1" to "1", "f2" to "0", "f3" to "1",
    )

    private fun encode(values: Map<String, String>): ByteArray {
        // Only the bytes up to the buffer's position were written; 64 bytes leaves room for this
        // table.
        val buf = table.encode(ByteBuffer.allocate(64).order(ByteOrder.LITTLE_ENDIAN), values)
        return buf.array().copyOf(buf.position())
    }

    @Test
    fun encodesIdBitsAndFieldsInTableOrder() {
        // Bit fields go into the byte after the id, ahead of every other field, though they are
        // defined last. The byte is 44 because 300 - 256 = 44.
        val expected = intArrayOf(
            0x02, 0x01, // id 258, little endian
            0x05, // bits f1 and f3 from the lowest bit up
            44, // byte "300" wraps
            0xff, 0x7f, // short "40000" does not parse: Short.MAX_VALUE
            7, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, // empty int64 is 0
            2, 0, 'a'.code xor 0x88, 'b'.code xor 0x88, // length, then the string's bytes xor 0x88
            2, 0, 0x0a, 0xff, // binary from hex digits
        ).map { it.toByte() }.toByteArray()
        assertArrayEquals(expected, encode(values))
        assertEquals(listOf("b", "s", "i", "l", "str", "bin", "f1", "f2", "f3"), table.fields.map { it.name })

        // Past eight bit fields, the next byte takes the rest: f9 is bit 0 of the second byte.
        val nine = TableDef("t:1 " + (1..9).joinToString(" ") { "f$it:bit" })
        val bits = (1..9).associate { "f$it" to if (it == 1 || it == 9) "1" else "0" }
        val buf = nine.encode(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN), bits)
        // Id 1 takes two bytes, then f1 sits in the first bit byte and f9 in the second.
        assertArrayEquals(byteArrayOf(1, 0, 1, 1), buf.array().copyOf(buf.position()))
    }

    @Test
    fun missingFieldsAndBadDefinitionsThrow() {
        val missing = assertThrows(RuntimeException::class.java) { encode(values - "f2") }
        assertEquals("No field match f2", missing.message)
        // An int value that does not parse throws, where the short above clamps instead.
        assertThrows(NumberFormatException::class.java) { encode(values + ("i" to "seven")) }
        // A pair without a colon, or an id that is not a number, fails when the table is defined.
        assertThrows(ArrayIndexOutOfBoundsException::class.java) { TableDef("t:1 broken") }
        assertThrows(NumberFormatException::class.java) { TableDef("t:one a:int") }
    }
}
