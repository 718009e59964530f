/*
 * Stands in for the installer framework (com.installshield.*), the host program that loads the
 * installer beans of 002_itcins. Only the members those beans call, written from their callers.
 */
package com.installshield.product.service.product;

import com.installshield.product.ProductBean;
import com.installshield.product.ProductTree;
import com.installshield.wizard.service.AbstractServiceImplementor;
import com.installshield.wizard.service.ServiceException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The product definitions the wizard installs, by source ("/product.xml"): bean properties, the
 * product tree and the install summary.
 */
public class ProductService extends AbstractServiceImplementor {
    public static final String DEFAULT_PRODUCT_SOURCE = "/product.xml";

    private final Map trees = new HashMap();
    private final List errors = new ArrayList();

    public void putProductTree(String source, ProductTree tree) {
        trees.put(source, tree);
    }

    public ProductTree getSoftwareObjectTree(String source) throws ServiceException {
        ProductTree tree = (ProductTree) trees.get(source);
        if (tree == null) {
            throw new ServiceException(3, "no product " + source);
        }
        return tree;
    }

    /** The tree; the stand-in keeps every property of its beans, so the list is not needed. */
    public ProductTree getSoftwareObjectTree(String source, String[] properties) throws ServiceException {
        return getSoftwareObjectTree(source);
    }

    private ProductBean bean(String source, String beanId) throws ServiceException {
        ProductBean bean = getSoftwareObjectTree(source).getBean(beanId);
        if (bean == null) {
            throw new ServiceException(3, "no bean " + beanId + " in " + source);
        }
        return bean;
    }

    public Object getProductBeanProperty(String source, String beanId, String property) throws ServiceException {
        return bean(source, beanId).getProperty(property);
    }

    public void setProductBeanProperty(String source, String beanId, String property, Object value) throws ServiceException {
        bean(source, beanId).setProperty(property, value);
    }

    /** Sets a property that is kept with the installed product. */
    public void setRetainedProductBeanProperty(String source, String beanId, String property, Object value) throws ServiceException {
        bean(source, beanId).setProperty(property, value);
    }

    /** Records an install error for the summary. */
    public void addInstallError(String message) {
        errors.add(message);
    }

    /** summary.error.count and summary.msg (the errors, one a line). */
    public Properties getProductSummary(String source, int level, String format) throws ServiceException {
        getSoftwareObjectTree(source);
        Properties summary = new Properties();
        summary.setProperty("summary.error.count", Integer.toString(errors.size()));
        StringBuffer msg = new StringBuffer();
        for (int i = 0; i < errors.size(); i++) {
            msg.append(errors.get(i)).append('\n');
        }
        summary.setProperty("summary.msg", msg.toString());
        return summary;
    }
}
