package com.elrorio.collections;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class TreeNodeTest {

    @Test
    void putFindChildValuesAndInsertParent() {
        TreeNode<String> root = TreeNode.create("/");
        root.put("/", "etc");
        root.put("home", "alice");
        root.put("home", "bob");

        assertEquals(List.of("etc", "home"), List.copyOf(root.childValues("/")));
        assertEquals(List.of("alice", "bob"), List.copyOf(root.childValues("home")));
        assertTrue(root.childValues("missing").isEmpty());
        assertSame(root, root.find("home").getParent());

        TreeNode<String> top = root.insertParent("top");
        assertSame(top, root.getParent());
        assertSame(top, root.find("top"));
        assertEquals(List.of("/"), List.copyOf(top.childValues("top")));
    }
}
