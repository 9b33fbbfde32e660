package com.elrorio.filetransfer;

// type of the progress streams' last constructor parameter; no member is called on it
interface TransferProgressCallback {
}
