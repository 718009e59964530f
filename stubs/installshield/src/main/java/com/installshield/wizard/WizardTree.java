/*
 * Stands in for the installer framework (com.installshield.*), the host program that loads the
 * installer beans of 002_itcins. Only the members those beans call, written from their callers.
 */
package com.installshield.wizard;

import java.util.ArrayList;
import java.util.List;

/** The beans of a wizard, in the order they run, found by bean id. */
public class WizardTree {
    private final List beans = new ArrayList();

    public void add(WizardBean bean) {
        beans.add(bean);
    }

    public List getBeans() {
        return beans;
    }

    public WizardBean findWizardBean(String beanId) {
        for (int i = 0; i < beans.size(); i++) {
            WizardBean bean = (WizardBean) beans.get(i);
            if (beanId != null && beanId.equals(bean.getBeanId())) {
                return bean;
            }
        }
        return null;
    }
}
