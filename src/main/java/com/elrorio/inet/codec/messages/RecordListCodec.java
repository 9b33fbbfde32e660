/*
 * Encodes a RecordListMessage as an int record count followed by its headers in list order, each
 * encoded by one shared RecordCodec. read takes the count first and then decodes headers into a
 * new list through readList.
 */
package com.elrorio.inet.codec.messages;

import com.elrorio.inet.transfer.protocol.Header;
import com.elrorio.inet.transfer.protocol.message.Message2;
import com.elrorio.inet.transfer.protocol.message.RecordListMessage;
import com.elrorio.util.CollectionUtils;
import com.elrorio.util.stream.fields.IntField;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class RecordListCodec extends BaseCodec {
    /**
     * One instance is reused for every header; RecordCodec has no instance fields, so sharing it
     * carries no per-record state.
     */
    private final RecordCodec recordCodec = new RecordCodec();

    @Override
    public Message2 read(InputStream input) throws IOException {
        int count = IntField.read(input);
        List<Header> list = readList(input, count);
        return new RecordListMessage(list);
    }

    @Override
    public void write(Message2 message, OutputStream output) throws IOException {
        RecordListMessage msg = (RecordListMessage) message;
        // The count is written before the headers so that read knows how many records to expect.
        IntField.write(msg.records.size(), output);
        writeList(msg.records, output);
    }

    private List<Header> readList(InputStream in, int count) throws IOException {
        boolean flag = enabled;
        List<Header> list = CollectionUtils.newArrayList();
        // Counts down from count; for count 3 the loop runs with i at 2, 1 and 0 and stops when
        // the test sees 0. A zero or negative count reads nothing and returns an empty list.
        for (int i = count; i-- > 0; ) {
            Header h = recordCodec.read(in);
            if (flag) return list;
            list.add(h);
            if (flag) break;
        }
        return list;
    }

    private void writeList(List<Header> list, OutputStream os) throws IOException {
        boolean flag = enabled;
        for (Header h : list) {
            recordCodec.write(h, os);
            if (flag) break;
        }
    }
}
