package com.elrorio.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import org.junit.jupiter.api.Test;

class ByteStringTokenizerTest {

    private static ByteBuilder bytes(String text) {
        return new ByteBuilder(text.getBytes(StandardCharsets.US_ASCII));
    }

    private static List<String> tokens(ByteStringTokenizer tokenizer) {
        List<String> result = new ArrayList<String>();
        while (tokenizer.hasMoreElements()) {
            result.add(tokenizer.nextToken().toString());
        }
        return result;
    }

    @Test
    void splitsHeaderLinesOnCrLf() {
        ByteStringTokenizer tokenizer = new ByteStringTokenizer(
            bytes("Content-Type: text/plain\r\nX-A: 1\r\nfolded\r\n"), new byte[] {13, 10}, true);
        assertEquals(List.of("Content-Type: text/plain", "X-A: 1", "folded"), tokens(tokenizer));
    }

    @Test
    void lonelyCrOrLfDoNotSplitAWholeSequence() {
        ByteStringTokenizer tokenizer = new ByteStringTokenizer(
            bytes("a\rb\nc\r\nd"), new byte[] {13, 10}, true, false);
        assertEquals(List.of("a\rb\nc", "d"), tokens(tokenizer));
    }

    @Test
    void splitsOnAnyOfSeveralSingleBytes() {
        ByteStringTokenizer tokenizer = new ByteStringTokenizer(bytes("v=1; path=/,x"), new byte[] {';', ','});
        assertEquals(List.of("v=1", " path=/", "x"), tokens(tokenizer));
    }

    @Test
    void keepsEmptyTokensButNoneAfterATrailingDelimiter() {
        // a leading delimiter gives an empty first token: the text before a MIME boundary
        ByteStringTokenizer tokenizer = new ByteStringTokenizer(bytes(";a;;b;"), new byte[] {';'});
        assertEquals(List.of("", "a", "", "b"), tokens(tokenizer));
    }

    @Test
    void emptyInputGivesOneEmptyTokenThenNoMore() {
        ByteStringTokenizer tokenizer = new ByteStringTokenizer(new ByteBuilder(), new byte[] {13, 10}, true);
        assertEquals(0, tokenizer.nextToken().size());
        assertThrows(NoSuchElementException.class, tokenizer::nextToken);
    }

    @Test
    void returnsDelimitersAsTokensWhenAsked() {
        ByteStringTokenizer tokenizer = new ByteStringTokenizer(bytes("a--b"), new byte[] {'-', '-'}, true, true);
        assertEquals(List.of("a", "--", "b"), tokens(tokenizer));
    }
}
