package com.elrorio.inet.transfer;

import com.elrorio.inet.ftp.ListingException;

import java.net.Socket;

/** A data connection of the FTPS session: sends the transfer command and gives the data socket. */
interface DataConnection {

    Socket connect(String command) throws ListingException;

    void close();
}
