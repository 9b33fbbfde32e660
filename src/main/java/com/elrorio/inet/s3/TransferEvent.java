/*
 * A minimal event type carrying only the source object that EventObject requires.
 */
package com.elrorio.inet.s3;

import java.util.EventObject;

public class TransferEvent extends EventObject {

    public TransferEvent(Object source) {
        super(source);
    }
}
