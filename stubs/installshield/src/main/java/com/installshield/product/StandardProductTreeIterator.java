/*
 * Stands in for the installer framework (com.installshield.*), the host program that loads the
 * installer beans of 002_itcins. Only the members those beans call, written from their callers.
 */
package com.installshield.product;

import java.util.ArrayList;
import java.util.List;

/** Walks every bean of a tree (or the beans of one class under a bean), parents first. */
public class StandardProductTreeIterator implements ProductTreeIterator {
    private static final ProductBean BEGIN = new ProductBean("", null);
    private static final ProductBean END = new ProductBean("", null);
    private final List beans = new ArrayList();

    public StandardProductTreeIterator(ProductTree tree) {
        this(tree.getRoot(), ProductBean.class);
    }

    StandardProductTreeIterator(ProductBean start, Class type) {
        List all = new ArrayList();
        ProductTree.collect(start, all);
        for (int i = 0; i < all.size(); i++) {
            if (type.isInstance(all.get(i))) {
                beans.add(all.get(i));
            }
        }
    }

    public ProductBean begin() {
        return BEGIN;
    }

    public ProductBean end() {
        return END;
    }

    public ProductBean getNext(ProductBean bean) {
        int next = bean == BEGIN ? 0 : beans.indexOf(bean) + 1;
        if (next == 0 && bean != BEGIN) {
            return END;
        }
        return next < beans.size() ? (ProductBean) beans.get(next) : END;
    }
}
