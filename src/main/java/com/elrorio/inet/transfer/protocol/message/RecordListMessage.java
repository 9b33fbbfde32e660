package com.elrorio.inet.transfer.protocol.message;

import com.elrorio.inet.transfer.protocol.Header;

import java.util.List;

/** Reply with the records of a folder. */
public class RecordListMessage extends Message2 {
    public final List<Header> records;

    public RecordListMessage(List<Header> records) {
        this.records = records;
    }
}
