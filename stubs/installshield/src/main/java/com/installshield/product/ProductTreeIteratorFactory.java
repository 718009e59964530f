/*
 * Stands in for the installer framework (com.installshield.*), the host program that loads the
 * installer beans of 002_itcins. Only the members those beans call, written from their callers.
 */
package com.installshield.product;

/** Iterators over the components or the features under a bean. */
public class ProductTreeIteratorFactory {
    public static ProductTreeIterator createProductComponentIterator(ProductBean start) {
        return new StandardProductTreeIterator(start, ProductComponent.class);
    }

    public static ProductTreeIterator createFeatureIterator(ProductBean start) {
        return new StandardProductTreeIterator(start, ProductFeature.class);
    }
}
