package com.ibm.http;

/**
 * A service URL and the language under which HTTPServer registered it with SLP, kept so that it
 * can be deregistered.
 */
class SLPRegInfo {

    private String service;
    private String lang;

    SLPRegInfo(String service, String lang) {
	this.service = service;
	this.lang = lang;
    }

    String getService() {
	return service;
    }

    String getLang() {
	return lang;
    }
}
