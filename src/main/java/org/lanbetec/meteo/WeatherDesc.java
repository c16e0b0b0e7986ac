/*
 * Holds one weatherDesc text, empty by default; toString returns it unchanged.
 */
package org.lanbetec.meteo;

public class WeatherDesc {
	protected String value = "";
	
	@Override
	public String toString() {
		return this.value;
	}
}
