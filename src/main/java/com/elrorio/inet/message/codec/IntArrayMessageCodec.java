/*
 * Serializes IntArrayMessage as three int fields followed by a count-prefixed list of 16-bit
 * values. read and write handle the fields in the same order, so changing one side means changing
 * the other.
 */
package com.elrorio.inet.message.codec;

import com.elrorio.c.stream.Codec;
import com.elrorio.util.stream.fields.IntField;
import com.elrorio.util.stream.fields.ShortField;
import com.elrorio.inet.transfer.stream.control.message.model.IntArrayMessage;
import com.elrorio.inet.transfer.stream.control.message.model.Message2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IntArrayMessageCodec implements Codec<Message2> {

    public Message2 read(InputStream input) throws IOException {
        // Java evaluates constructor arguments left to right, so the three IntField reads consume
        // the stream in the order write emits commandId, secondValue and thirdValue.
        return new IntArrayMessage(
                IntField.read(input),
                IntField.read(input),
                IntField.read(input),
                readIntArray(input));
    }

    public void write(Message2 message, OutputStream output) throws IOException {
        IntArrayMessage intArrayMsg = (IntArrayMessage)message;
        IntField.write(intArrayMsg.commandId, output);
        IntField.write(intArrayMsg.secondValue, output);
        IntField.write(intArrayMsg.thirdValue, output);
        writeIntArray(intArrayMsg.values, output);
    }

    // Length-prefixed array of unsigned 16-bit values
    private int[] readIntArray(InputStream input) throws IOException {
        int flow = MessageCodecRegistry.flowState;
        // The count is masked with 0xFFFF, and so is each element, so both are read as unsigned. A
        // stored short of -1 becomes a length of 65535, not a negative size.
        int[] intArray = new int[ShortField.read(input) & 0xFFFF];
        for (int i = 0; i < intArray.length; i++) {
            if (flow != 0)
                break;
            intArray[i] = ShortField.read(input) & 0xFFFF;
        }
        return intArray;
    }

    private void writeIntArray(int[] intArray, OutputStream output) throws IOException {
        int flow = MessageCodecRegistry.flowState;
        // The length is narrowed to short, and so is each value, so only arrays of up to 65535
        // elements with values from 0 to 65535 survive a round trip. A value of 70000 is written
        // as 4464.
        ShortField.write((short)intArray.length, output);
        for (int i = 0; i < intArray.length; i++) {
            ShortField.write((short)intArray[i], output);
            if (flow != 0)
                break;
        }
    }
}
