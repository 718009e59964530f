package com.ibm.http;

/**
 * A counter that numbers HTTP messages (the ns= value of the Opt header); it starts again at 0
 * after max.
 */
public class HTTPCounter {

    private int max;
    private int counter = 0;

    public HTTPCounter(int max) {
	this.max = max;
    }

    /**
     * Returns the next value.
     */
    public synchronized int getCounter() {
	int c = counter;
	counter = (counter >= max) ? 0 : counter + 1;
	return c;
    }
}
