// Stand-in for the IBM JLog logging toolkit (com.ibm.log), written over java.util.logging:
// writes log entries to the console.
package com.ibm.log;

public class ConsoleHandler extends Handler {

	protected void write(String text) {
		System.out.print(text);
		System.out.flush();
	}
}
