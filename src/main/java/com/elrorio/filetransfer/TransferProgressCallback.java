package com.elrorio.filetransfer;

/**
 * Type of the last constructor parameter of the progress streams; no member is called on it.
 */
interface TransferProgressCallback {
}
