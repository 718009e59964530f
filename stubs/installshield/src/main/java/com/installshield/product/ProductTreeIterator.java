/*
 * Stands in for the installer framework (com.installshield.*), the host program that loads the
 * installer beans of 002_itcins. Only the members those beans call, written from their callers.
 */
package com.installshield.product;

/** Walks product beans: getNext(begin()) is the first, end() follows the last. */
public interface ProductTreeIterator {
    ProductBean begin();
    ProductBean end();
    ProductBean getNext(ProductBean bean);
}
