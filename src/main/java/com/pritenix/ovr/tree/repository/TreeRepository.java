package com.pritenix.ovr.tree.repository;

import com.pritenix.ovr.tree.model.Tree;

public interface TreeRepository {

    /**
     * Never null: an empty tree when nothing is stored yet.
     */
    Tree readTree();

    /**
     * Replaces the stored tree as a whole; the next readTree returns it.
     */
    void saveTree(Tree tree);
}
