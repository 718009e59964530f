package com.ibm.itcins.ica1.utils;

import com.installshield.wizard.WizardBean;

/**
 * Time-based progress of a wizard action: the estimate is also logged to the wizard log.
 */
public class WizardActionTimeBasedPercentEstimator extends ActionTimeBasedPercentEstimator {

    private WizardBean bean;

    public WizardActionTimeBasedPercentEstimator(WizardBean bean, long expectedMillis, long sleepMillis) {
        super(expectedMillis, sleepMillis);
        this.bean = bean;
    }

    public void updateOperationState() {
        super.updateOperationState();
        // A bean not attached to a wizard cannot log. The progress still updates; only the log
        // line is skipped.
        if (bean != null && bean.getWizard() != null) {
            bean.logEvent(bean, "dbg", getPercent() + "%");
        }
    }
}
