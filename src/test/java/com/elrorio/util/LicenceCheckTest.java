package com.elrorio.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import com.elrorio.inet.cookie.MimeEntity;
import com.elrorio.inet.ftp.FtpClient;
import com.elrorio.inet.headers.TransferClient;
import com.elrorio.zip.GzipFileProcessor;
import com.elrorio.zip.ZipUtil;

class LicenceCheckTest {

    @Test
    void theFiveLicenceCheckedConstructorsRefuse() {
        Executable[] constructors = {FtpClient::new, TransferClient::new, MimeEntity::new, ZipUtil::new,
                GzipFileProcessor::new};
        for (int i = 0; i < constructors.length; i++) {
            RuntimeException e = assertThrows(RuntimeException.class, constructors[i], "constructor " + i);
            assertEquals("No valid licence was found.", e.getMessage());
        }
    }
}
