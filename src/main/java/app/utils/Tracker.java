/*
 * reset has an empty body, so calling it changes nothing.
 */
package app.utils;

public class Tracker
{
	public void reset() {
	}
}
