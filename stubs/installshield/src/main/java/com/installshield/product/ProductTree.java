/*
 * Stands in for the installer framework (com.installshield.*), the host program that loads the
 * installer beans of 002_itcins. Only the members those beans call, written from their callers.
 */
package com.installshield.product;

import java.util.ArrayList;
import java.util.List;

/** The product beans under their root, found by bean id. */
public class ProductTree {
    private final ProductBean root;

    public ProductTree(ProductBean root) {
        this.root = root;
    }

    public ProductBean getRoot() {
        return root;
    }

    public ProductBean getBean(String beanId) {
        List all = new ArrayList();
        collect(root, all);
        for (int i = 0; i < all.size(); i++) {
            ProductBean bean = (ProductBean) all.get(i);
            if (bean.getBeanId().equals(beanId)) {
                return bean;
            }
        }
        return null;
    }

    /** The beans under and including start, parents before children. */
    static void collect(ProductBean start, List into) {
        into.add(start);
        for (int i = 0; i < start.getChildren().size(); i++) {
            collect((ProductBean) start.getChildren().get(i), into);
        }
    }
}
